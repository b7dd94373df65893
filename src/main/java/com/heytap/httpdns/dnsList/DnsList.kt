package com.heytap.httpdns.dnsList

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.HttpDnsConfig
import okhttp3.httpdns.IpInfo

/** A host's addresses from one lookup type and carrier; a row of the DNS cache with its IP rows. */
class AddressInfo(var host: String = "", var dnsType: Int = 0, var carrier: String = "") {
    var dnUnitSet: String = ""
    var expireTime: Long = 0
    @Transient
    val ipList: MutableList<IpInfo> = mutableListOf()
    /**
     * Memory-only: a reload from the DAO starts with no last-connected IP.
     */
    @Transient
    private var lately: IpInfo? = null

    /** The IP last connected to; lookups offer it first. */
    fun setLatelyIp(ip: IpInfo) {
        lately = ip
    }

    fun latelyIp(): IpInfo? = lately

    fun isAddressAvailable(): Boolean = ipList.any { it.isAvailable() }

    override fun toString() = "AddressInfo(host=$host, dnsType=$dnsType, carrier=$carrier, dnUnitSet=$dnUnitSet, ipList=$ipList)"
}

/** The domain list (the hosts sent through HTTP-DNS) as stored; cmd 5 resets it. */
class DnsListManager(config: HttpDnsConfig, client: DnsClient, private val dao: HttpDnsDao) {
    /** Drops the stored list, so the next white-list load asks the server again. */
    fun resetDnList(): Boolean {
        // An empty list replaces the stored one.
        dao.updateWhiteDomainList(emptyList())
        return true
    }
}
