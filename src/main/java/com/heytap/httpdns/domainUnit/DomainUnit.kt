package com.heytap.httpdns.domainUnit

import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** The unit set a host is served from, until [expiredTime] (ms); [aug] is the set's type. */
data class DomainUnitEntity(
    var dnUnitSet: String = "",
    var expiredTime: Long = 0,
    var host: String = "",
    var aug: String? = null
)

/** Unit sets per host, kept in the DAO; an expired set counts as none. */
class DomainUnitManager(
    config: HttpDnsConfig,
    client: DnsClient,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    fun get(host: String): String? =
        dao.queryDnUnitSet(host).filter { it.expiredTime == 0L || it.expiredTime > TimeUtil.now() }
            .maxByOrNull { it.expiredTime }?.dnUnitSet?.takeIf { it.isNotEmpty() }

    /** Stores the set; true when it differs from the one in force. */
    fun update(host: String, dnUnitSet: String, expiredTime: Long, aug: String): Boolean {
        // Compared before the write, against the set in force, not the one last stored.
        val changed = get(host) != dnUnitSet
        dao.updateDnUnitSet(DomainUnitEntity(dnUnitSet, expiredTime, host, aug))
        if (changed) statHelper?.recordDnsEvent("dn_unit_set", mapOf("host" to host, "set" to dnUnitSet))
        return changed
    }

    fun clear(host: String): Boolean {
        // Always returns true, whatever the DAO did.
        dao.clearDnUnitSet(host, "")
        return true
    }

    companion object {
        fun defaultDnUnitSet(): String = ""
    }
}
