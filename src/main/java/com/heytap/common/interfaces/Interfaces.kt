package com.heytap.common.interfaces

/** Device values the HTTP-DNS core sends in its route header and keys its cache by. */
interface ClientInfoProvider {
    fun deviceId(): String
    fun romVersion(): String
    fun model(): String
    /**
     * May be "". Part of the DNS cache key, so another carrier reads other stored rows.
     */
    fun carrier(): String
}

/** The HTTP-DNS core as the centre and the retry hooks see it. */
interface HttpDnsHandler {
    fun getLookupType(host: String): Int
    fun markIpResult(host: String, sourcePort: Int?, connIp: String, success: Boolean, errorMsg: String)
    fun clearHostCache(host: String)
    fun reportAllnetResult(url: String, ip: String, lookupType: Int, code: Boolean, shouldDegrade: Boolean, error: String)
    fun retryTimes(host: String): Int?
    fun refreshHost(host: String)
}

/** Network service: tells IP literals from host names. */
interface IpAddressVerifier {
    fun verifyAsIpAddress(host: String): Boolean
}
