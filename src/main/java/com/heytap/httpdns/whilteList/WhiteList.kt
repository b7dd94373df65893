package com.heytap.httpdns.whilteList

import com.heytap.baselib.database.annotation.DbField
import com.heytap.common.Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.ServerHostProvider
import com.heytap.nearx.taphttp.core.LookupChain
import com.heytap.nearx.taphttp.core.LookupInterceptor
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap

/** A host that is resolved through HTTP-DNS. */
data class DomainWhiteEntity(@field:DbField(unique = true) var host: String = "")

/**
 * The white list: the configured hosts plus the stored ones, or, when none are stored, the list
 * the server gives for the app (`whitelist?appId=`, answer `{"hosts": [...]}`).
 */
class WhiteListManager(
    envVar: EnvVar,
    private val config: HttpDnsConfig,
    private val client: DnsClient,
    private val dao: HttpDnsDao,
    private val provider: ServerHostProvider,
    private val statHelper: HttpStatHelper?
) {
    /**
     * A concurrent set, because lookups read it on request threads while load and flush write it
     * on the executor.
     */
    private val hosts = ConcurrentHashMap.newKeySet<String>()
    @Volatile
    private var loaded = false

    /**
     * Configured hosts are always added. The server is asked only when no host is stored, and this
     * blocks the calling thread on the network.
     */
    fun load(configured: List<String>) {
        hosts.addAll(configured)
        var stored = dao.queryWhiteDomainList().map { it.host }
        if (stored.isEmpty()) {
            stored = fetch()
            // An empty answer is not saved, so the next load asks the server again.
            if (stored.isNotEmpty()) dao.updateWhiteDomainList(stored.map { DomainWhiteEntity(it) })
        }
        hosts.addAll(stored)
        // Set after the hosts are in place, so a true isLoaded means at least one load finished
        // filling the set.
        loaded = true
        Logger.debug(client.logger(), TAG, "white list loaded: $hosts")
    }

    private fun fetch(): List<String> {
        // No answer, or an answer without a hosts array, yields an empty list.
        val array = provider.query("whitelist", mapOf("appId" to config.appId()))?.optJSONArray("hosts") ?: return emptyList()
        statHelper?.recordDnsEvent("white_list", mapOf("count" to array.length().toString()))
        return (0 until array.length()).map { array.getString(it) }
    }

    fun isLoaded() = loaded

    /** GSLB commands are taken once some host is on the list. */
    fun allowGslb() = hosts.isNotEmpty()

    fun contains(host: String) = hosts.contains(host)

    /** Reloads the list (from the server when nothing is stored) on the executor. */
    fun flush() {
        client.executor().execute {
            val configured = config.whiteList()
            // Hosts no longer configured are dropped first. Stored ones come back in load, so a
            // host stays only if it is configured or stored.
            hosts.retainAll(configured.toSet())
            load(configured)
        }
    }

    /** Takes the host off the list, so it is resolved locally until the list is loaded again. */
    fun clearHost(host: String) {
        hosts.remove(host)
        // The stored rows are rewritten without the host, so a later load does not bring it back
        // from the database. A configured host still returns.
        dao.updateWhiteDomainList(dao.queryWhiteDomainList().filter { it.host != host })
    }

    companion object {
        private const val TAG = "WhiteList"
    }
}

/** First lookup step: hosts off the white list skip HTTP-DNS and go to the system DNS. */
class WhiteListLookupInterceptor(private val manager: WhiteListManager, private val logger: Logger) : LookupInterceptor {
    /**
     * Listed hosts go on down the chain. Any other host goes straight to the local lookup, and
     * later steps never see it.
     */
    override fun intercept(chain: LookupChain): List<IpInfo> =
        if (manager.contains(chain.host)) chain.proceed(chain.host) else chain.localLookup(chain.host)
}
