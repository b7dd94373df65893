package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.log.ExternalLogger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** One HTTP-DNS server ([serverUrl], a base URL) known for the preset server of the environment. */
data class ServerHostInfo(var presetHost: String = "", var serverUrl: String = "", var carrier: String = "")

/** The HTTP-DNS servers to ask: the stored list, else the environment's preset server. */
class ServerHostManager(
    private val envVar: EnvVar,
    config: HttpDnsConfig,
    private val client: DnsClient,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    /**
     * The stored list wins, with blank URLs dropped. When nothing usable is stored this falls back
     * to the preset server, and it gives an empty list when that is blank too.
     */
    fun servers(): List<String> {
        val stored = dao.queryServerListByHost(envVar.serverUrl).orEmpty().map { it.serverUrl }.filter { it.isNotBlank() }
        return stored.ifEmpty { listOf(envVar.serverUrl).filter { it.isNotBlank() } }
    }

    /** Replaces the stored list with the servers a server named. */
    fun update(servers: List<String>) {
        // Without a preset server there is no key to store under. An empty answer returns early,
        // so it never wipes the stored list.
        if (envVar.serverUrl.isBlank() || servers.isEmpty()) return
        // Every row is keyed by the preset server and tagged with the current carrier, replacing
        // what was stored for that key.
        dao.updateServerHostList(envVar.serverUrl, client.deviceInfo().carrier(), servers.map { ServerHostInfo(envVar.serverUrl, it) })
        statHelper?.recordDnsEvent("server_list", mapOf("count" to servers.size.toString()))
    }
}

/**
 * Passes calls straight to the manager and holds no state of its own.
 */
class ServerHostResolver private constructor(private val manager: ServerHostManager) {
    fun servers(): List<String> = manager.servers()

    fun update(servers: List<String>) = manager.update(servers)

    companion object {
        @JvmStatic
        fun create(envVar: EnvVar, manager: ServerHostManager) = ServerHostResolver(manager)
    }
}

/**
 * Asks the HTTP-DNS servers: a GET of `<server>/<path>?<params>` answered with a JSON object,
 * tried on each server in turn. An answer's `servers` array replaces the server list.
 */
class ServerHostProvider(
    private val envVar: EnvVar,
    private val logger: Logger,
    private val externalLogger: ExternalLogger?,
    private val resolver: ServerHostResolver
) {
    /**
     * A client of its own with 5 s connect and 5 s read timeouts, so an unreachable server holds
     * up the next one only for a bounded time.
     */
    private val http = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()

    fun query(path: String, params: Map<String, String>): JSONObject? {
        for (server in resolver.servers()) {
            // A server string that is not a parseable HTTP URL is skipped, not treated as an
            // error.
            val base = HttpUrl.parse(server) ?: continue
            // addPathSegments splits on '/', so "a/b" adds two segments. Query values are
            // percent-encoded by the builder.
            val url = base.newBuilder().addPathSegments(path).apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
            try {
                http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    externalLogger?.log(TAG, "$url -> ${response.code()}")
                    // A non-2xx code leaves the use block, which closes the response, and the loop
                    // moves to the next server.
                    if (!response.isSuccessful) return@use
                    // An empty or non-JSON body throws here and is caught below, so it counts as a
                    // failed server.
                    val json = JSONObject(response.body()?.string().orEmpty())
                    // A servers array in the answer replaces the list before returning. An empty
                    // array changes nothing, because update ignores it.
                    json.optJSONArray("servers")?.let { servers -> resolver.update((0 until servers.length()).map { servers.getString(it) }) }
                    // The first good answer ends the loop, so later servers are not asked.
                    return json
                }
            } catch (e: Exception) {
                Logger.warn(logger, TAG, "$url failed: $e")
            }
        }
        // Null only after every server failed or none is known.
        return null
    }

    companion object {
        private const val TAG = "ServerHostProvider"
    }
}
