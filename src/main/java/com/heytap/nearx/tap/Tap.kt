/*
 * Small adapters used by the centre: OkHttp version strings, connect-failure wrappers, connection
 * eviction, per-request retry counts, an IP-literal check, a cloud-config request dispatcher and
 * per-product trace holders.
 */
package com.heytap.nearx.tap

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.api.RequestDispatcher
import com.heytap.common.bean.RequestExtra
import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.http.detector.NetworkDetector
import com.heytap.nearx.http.detector.NetworkDetector2
import com.heytap.nearx.net.OkHttpNetClient
import com.heytap.nearx.net.Request2
import com.heytap.nearx.net.Response2
import com.heytap.nearx.okhttp.trace.TraceConfigHolder
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.TraceSetting
import java.util.concurrent.ConcurrentHashMap
import com.heytap.common.interfaces.IpAddressVerifier
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.okhttp.extension.evict
import okhttp3.Address
import okhttp3.ConnectionPool
import okhttp3.Request
import okhttp3.Route
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

object OkHttpVersion {
    /**
     * Keeps what follows the first '/' of OkHttp's user-agent string, which is its version part.
     */
    @JvmStatic
    fun getVersion(): String = okhttp3.internal.Version.userAgent().substringAfter('/')
}

object Version {
    fun userAgent(): String = okhttp3.internal.Version.userAgent()
}

/** A connect failure, wrapping the ConnectException or SocketTimeoutException behind it. */
class ConnectFailException(cause: IOException) : IOException(cause.message, cause)

class RouteException(cause: IOException) : RuntimeException(cause)

class RouteSelector {
    class Selection(val all: List<Route>)
}

/** The connection state of one call: its address and the pool its connection came from. */
class StreamAllocation(val address: Address?, private val pool: ConnectionPool?) {
    fun clearConnection() {
        // Without an address nothing is evicted; otherwise the pool drops its idle connections
        // through evict.
        if (address != null) pool?.evict(address)
    }
}

/**
 * The RequestExtra attached as the request's tag, or null when none was set.
 */
fun Request.attachInfo(): RequestExtra? = tag(RequestExtra::class.java)

/** Connect-failure retry counts per request, with a short back-off before each retry. */
object RequestRetryHelper {
    // Keyed weakly by Request, so counts vanish once a request is collected; a missing entry means
    // 0.
    private val counts = Collections.synchronizedMap(WeakHashMap<Request, Int>())

    fun retryCount(request: Request): Int = counts[request] ?: 0

    fun setRetryCount(request: Request, count: Int) {
        counts[request] = count
    }

    fun onRetry(request: Request) {
        // Linear back-off on the calling thread: count 0 does not sleep, and count 2 sleeps 100
        // ms.
        Thread.sleep(50L * retryCount(request))
    }
}

class NetworkServiceImpl : IpAddressVerifier {
    /**
     * True only for IPv4 or IPv6 literals, so host names still go through DNS.
     */
    override fun verifyAsIpAddress(host: String): Boolean = host.isIpv4() || host.isIpv6()
}

/** Runs the centre's cloud-config requests with a plain OkHttp client. */
class RequestHandlerImpl : RequestDispatcher {
    private val client = OkHttpNetClient()

    override fun doRequest(request: Request2): Response2 = client.execute(request)
}

object AppTraceManager {
    private val holders = ConcurrentHashMap<String, TraceConfigHolder>()

    /**
     * One holder per product id. Under a race getOrPut may build a holder twice, but every caller
     * gets the one stored in the map.
     */
    fun obtainTraceHolder(productId: String, logger: Logger): TraceConfigHolder =
        holders.getOrPut(productId) { TraceConfigHolder(productId, logger) }
}

/** The trace setting of each product (the one its trace holder keeps). */
object TraceSettingCache {
    /**
     * Returns the holder's own setting, which is created enabled, so a change to it is seen by
     * every user of that product.
     */
    fun get(productId: String, logger: Logger): TraceSetting = AppTraceManager.obtainTraceHolder(productId, logger).setting
}

object NetDetectorFactory {
    /**
     * Each call builds a new NetworkDetector2 on the shared IOExcPool and hands back only its
     * detector.
     */
    fun createDetector(context: Context, productId: String, controller: CloudConfigController): NetworkDetector =
        NetworkDetector2(context, productId, controller, HeyCenter.IOExcPool).detector
}
