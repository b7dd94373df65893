package com.heytap.common.bean

/** How a host is resolved: system DNS, the HTTP-DNS servers, or the multi-region service. */
enum class DnsType(private val v: Int) {
    /**
     * DnsCache stores value() in AddressInfo.dnsType, so these numbers must stay fixed.
     */
    TYPE_LOCAL(0), TYPE_HTTP(1), TYPE_HTTP_ALLNET(2);

    fun value(): Int = v
}

/**
 * NONE is the default of every RequestExtra setting.
 */
enum class BoolConfig { NONE, TRUE, FALSE }

/** A request's tag value, passed on in connect reports (`Request.tag(RequestTag::class.java)`). */
class RequestTag(private val tagValue: String) {
    fun getTagValue(): String = tagValue
}

/** Per-request settings and retry state, set as the request's tag of this type. */
class RequestExtra(
    private val followRedirects: BoolConfig = BoolConfig.NONE,
    private val followSecondaryRedirects: BoolConfig = BoolConfig.NONE,
    private val retryOnConnectionFailure: BoolConfig = BoolConfig.NONE
) {
    /**
     * Volatile makes a new count visible across threads; a read-then-write increment is still two
     * steps.
     */
    class RetryCount(@Volatile var count: Int = 0)

    private val hostRefreshRetry = RetryCount()
    private val ipSwitchRetry = RetryCount()

    /**
     * Null until a response code is set.
     */
    @Volatile
    var responseCode: Int? = null

    fun followRedirects() = followRedirects
    fun followSecondaryRedirects() = followSecondaryRedirects
    fun retryOnConnectionFailure() = retryOnConnectionFailure
    fun hostRefreshRetry() = hostRefreshRetry
    fun ipSwitchRetry() = ipSwitchRetry
    fun responseCode(): Int? = responseCode
}
