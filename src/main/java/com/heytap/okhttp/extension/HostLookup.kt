/*
 * Adapts the resolver's local DNS lookup into IpInfo records, each tagged with the constructor's
 * host name and the local DNS type.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo
import kotlin.jvm.functions.Function1

internal class HostLookup(private val resolver: DnsResolver, private val hostName: String) :
    Function1<String, List<IpInfo>> {
    override fun invoke(host: String): List<IpInfo> {
        return resolver.dns.lookup(host).map {
            IpInfo(host = hostName, dnsType = DnsType.TYPE_LOCAL.value(), inetAddress = it)
        }
    }
}
