package com.heytap.httpdns.cache

import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HostChangeNotifier
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.ServerHostProvider
import com.heytap.nearx.taphttp.core.LookupChain
import com.heytap.nearx.taphttp.core.LookupInterceptor
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * HTTP-DNS results per host (memory, backed by the DAO). A result is used while it has not expired,
 * was given for the host's current unit set and has an IP without failures; otherwise the servers
 * are asked again: `dns?host=&carrier=&dnUnitSet=&appId=&region=`, answered with
 * `{"ttl": seconds, "dnUnitSet": "...", "ips": [{"ip": "...", "port": n}]}`.
 */
class DnsCache(
    private val envVar: EnvVar,
    private val config: HttpDnsConfig,
    private val client: DnsClient,
    private val dao: HttpDnsDao,
    private val provider: ServerHostProvider,
    private val statHelper: HttpStatHelper?
) {
    private val units = DomainUnitManager(config, client, dao, statHelper)
    private val cache = ConcurrentHashMap<String, AddressInfo>()

    private fun carrier() = client.deviceInfo().carrier()

    fun dnUnitSet(host: String): String? = units.get(host)

    fun updateDnUnitSet(host: String, dnUnitSet: String, expiredTime: Long, aug: String): Boolean =
        units.update(host, dnUnitSet, expiredTime, aug)

    fun addressInfo(host: String): AddressInfo? =
        cache[host] ?: dao.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier())?.also { cache[host] = it }

    private fun usable(info: AddressInfo) =
        info.expireTime > TimeUtil.now() && dnUnitSet(info.host).let { it == null || it == info.dnUnitSet } && info.isAddressAvailable()

    /** True when the host has (after a refresh if needed) a result, with a usable IP if [requireAvailable]. */
    fun refreshHost(host: String, force: Boolean, sync: Boolean, requireAvailable: Boolean): Boolean =
        refreshAddress(addressInfo(host) ?: AddressInfo(host, DnsType.TYPE_HTTP.value(), carrier()), force, sync, requireAvailable)

    fun refreshAddress(info: AddressInfo, force: Boolean, sync: Boolean, requireAvailable: Boolean): Boolean {
        // force skips the usable check and always fetches.
        if (!force && usable(info)) return true
        if (!sync) {
            client.executor().execute { fetch(info) }
            // The fetch hasn't finished yet: the result is true only when no usable IP is
            // required.
            return !requireAvailable
        }
        return fetch(info) && (!requireAvailable || info.isAddressAvailable())
    }

    @Synchronized
    private fun fetch(info: AddressInfo): Boolean {
        // "" is sent when the host has no unit set in force.
        val set = dnUnitSet(info.host).orEmpty()
        val params = mapOf("host" to info.host, "carrier" to info.carrier, "dnUnitSet" to set, "appId" to config.appId(), "region" to envVar.regionCode)
        val json = provider.query("dns", params)
        val array = json?.optJSONArray("ips")
        statHelper?.recordDnsEvent("dns_query", mapOf("host" to info.host, "ok" to (array != null).toString()))
        // No JSON or no IPs leaves the cached result untouched and reports failure.
        if (json == null || array == null || array.length() == 0) return false
        // Without a set in the answer, the set sent is kept.
        val answeredSet = json.optString("dnUnitSet", set)
        val ips = (0 until array.length()).map { array.getJSONObject(it) }.map {
            // An entry without "ip" throws JSONException out of fetch; a missing port gives 0.
            IpInfo(info.host, info.carrier, DnsType.TYPE_HTTP.value(), it.getString("ip"), it.optInt("port"), answeredSet)
        }
        // Compared as sets, so a mere reorder isn't a change; a first fetch with IPs always is.
        val changed = info.ipList.map { it.ip }.toSet() != ips.map { it.ip }.toSet()
        info.ipList.clear()
        info.ipList.addAll(ips)
        info.dnUnitSet = answeredSet
        // ttl is seconds, default 600: ttl 300 gives now + 300000 ms.
        info.expireTime = TimeUtil.now() + json.optLong("ttl", 600) * 1000
        // Stored before memory and listeners are updated, so a listener reading the cache sees the
        // new IPs.
        dao.updateAddressInfo(info)
        cache[info.host] = info
        Logger.debug(client.logger(), TAG, "refreshed $info")
        if (changed) HostChangeNotifier.notifyHostIpsChanged(info.host, ips.map { it.ip })
        return true
    }

    /** The usable IPs of a host, the one last connected to first; empty when the servers give none or local DNS is forced. */
    fun lookup(host: String): List<IpInfo> {
        // Per-host preference key "gslb_force_local_dns_<host>".
        if (client.spConfig().getBoolean("gslb_force_local_dns_$host", false)) return emptyList()  // GSLB cmd 2
        // Refreshes synchronously, requiring a usable IP, so the lookup thread waits for the
        // server.
        if (!refreshHost(host, false, true, true)) return emptyList()
        val info = addressInfo(host) ?: return emptyList()
        val lately = info.latelyIp()
        // lately matches by identity; after a fetch replaces ipList it matches none, and the
        // server order stands. sortedBy is stable, so the others keep their order.
        return info.ipList.filter { it.isAvailable() }.sortedBy { if (it === lately) 0 else 1 }
    }

    /** Reads the stored results into memory. */
    fun load() {
        dao.queryIpInfoByType(DnsType.TYPE_HTTP).values.forEach { list ->
            list.firstOrNull()?.let { addressInfo(it.host) }
        }
    }

    companion object {
        private const val TAG = "DnsCache"
    }
}

/** Lookup step of HTTP-DNS: the cached or freshly asked IPs, else the next step. */
class DnsCacheInterceptor(private val cache: DnsCache, private val logger: Logger, private val allnetEnabled: Boolean) :
    LookupInterceptor {
    override fun intercept(chain: LookupChain): List<IpInfo> {
        val ips = cache.lookup(chain.host)
        // An empty list hands the host to the next step.
        if (ips.isNotEmpty()) return ips
        Logger.debug(logger, "DnsCacheInterceptor", "no HTTP-DNS result for ${chain.host}, allnet=$allnetEnabled")
        return chain.proceed(chain.host)
    }
}
