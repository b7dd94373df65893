/*
 * Wires OkHttp hooks to pluggable parts. Host lookups run through an ordered chain of
 * LookupInterceptor steps that ends in the system DNS. Request and response headers pass through
 * registered providers and listeners, and connect outcomes per IP go to a registered
 * HttpDnsHandler. Per-centre components and process-wide services are maps keyed by class. The
 * hooks read their lists at call time, so steps and handlers added after attachTo still apply to
 * later calls.
 */
package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.api.RequestHeaderProvider
import com.heytap.common.api.ResponseHeaderListener
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.common.interfaces.HttpDnsHandler
import com.heytap.okhttp.extension.DnsResolver
import com.heytap.okhttp.extension.HostLookup
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.httpdns.IpInfo
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** One step of a host lookup; [LookupChain.proceed] asks the steps after it. */
interface LookupInterceptor {
    fun intercept(chain: LookupChain): List<IpInfo>
}

/**
 * proceed hands the step at index a chain for index+1, and calls local once past the last step.
 * With steps A then B, A's proceed reaches B, and B's proceed reaches local. A step may return
 * without proceeding, or pass on a different host.
 */
class LookupChain(
    val host: String,
    private val steps: List<LookupInterceptor>,
    private val index: Int,
    private val local: (String) -> List<IpInfo>
) {
    fun proceed(host: String): List<IpInfo> =
        if (index < steps.size) steps[index].intercept(LookupChain(host, steps, index + 1, local)) else local(host)

    /** Skips the remaining steps and resolves through the system DNS. */
    fun localLookup(host: String): List<IpInfo> = local(host)
}

/**
 * The network centre of one OkHttp client: components and services by type, lookup steps and
 * header hooks, joined to the client by [attachTo] (an interceptor for the header hooks, a Dns
 * that runs the lookup steps, an event listener that reports connect results per IP).
 */
class HeyCenter(val context: Context, val logger: Logger) {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<LookupInterceptor>()
    private val requestHeaderProviders = CopyOnWriteArrayList<RequestHeaderProvider>()
    private val responseHeaderListeners = CopyOnWriteArrayList<ResponseHeaderListener>()

    @Volatile
    var defaultUserAgent: String? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(clazz: Class<T>): T? = components[clazz] as T?

    fun <T> regComponent(clazz: Class<T>, impl: T) {
        // A second registration for the same class replaces the first, and the cast to Any throws
        // on a null impl.
        components[clazz] = impl as Any
    }

    fun addLookupInterceptors(interceptor: LookupInterceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandle(provider: RequestHeaderProvider) {
        requestHeaderProviders.add(provider)
    }

    fun addResponseHeaderInterceptors(listener: ResponseHeaderListener) {
        responseHeaderListeners.add(listener)
    }

    /** Runs the lookup steps in the order they were added, ending in the system DNS. */
    fun lookup(host: String): List<IpInfo> =
        LookupChain(host, lookupInterceptors.toList(), 0) { HostLookup(DnsResolver(Dns.SYSTEM), it).invoke(it) }.proceed(host)

    /**
     * Hook failures are logged and passed to the IUnexpectedCallback component when one is
     * registered; the request still goes on.
     */
    private fun unexpected(url: String, e: Exception) {
        Logger.warn(logger, TAG, "hook failed for $url: $e")
        getComponent(IUnexpectedCallback::class.java)?.onUnexpectedException(url, e)
    }

    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url().toString()
        val builder = request.newBuilder()
        for (provider in requestHeaderProviders) {
            try {
                // Headers already on the request win. Between providers the later one wins,
                // because the check looks at the original request: with no X on the request,
                // providers giving X=a then X=b send X=b.
                provider.provideHeaders(url).forEach { (name, value) -> if (request.header(name) == null) builder.header(name, value) }
            } catch (e: Exception) {
                unexpected(url, e)
            }
        }
        val userAgent = defaultUserAgent
        // Added only when the caller set no User-Agent and the default is non-empty.
        if (request.header("User-Agent") == null && !userAgent.isNullOrEmpty()) builder.header("User-Agent", userAgent)
        // Failures of the call itself are not caught here and reach the caller.
        val response = chain.proceed(builder.build())
        for (listener in responseHeaderListeners) {
            try {
                // Listeners get a name lookup over the final response's headers, reported under
                // the original URL.
                listener.onHeaderReceived(url) { name -> response.header(name) }
            } catch (e: Exception) {
                unexpected(url, e)
            }
        }
        response
    }

    val dns = Dns { host ->
        val addresses = lookup(host).mapNotNull { it.inetAddress ?: runCatching { InetAddress.getByName(it.ip) }.getOrNull() }
        // OkHttp expects a Dns with nothing to offer to throw UnknownHostException.
        if (addresses.isEmpty()) throw UnknownHostException("no address for $host")
        addresses
    }

    val eventListener = object : EventListener() {
        override fun connectEnd(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?) =
            mark(call, address, true, "")

        override fun connectFailed(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) =
            mark(call, address, false, ioe.toString())

        private fun mark(call: Call, address: InetSocketAddress, success: Boolean, msg: String) {
            // An unresolved socket address has no InetAddress, so nothing is reported for it.
            val ip = address.address?.hostAddress ?: return
            // The result is keyed by the URL's host and the connected port, and is dropped when no
            // HttpDnsHandler component is registered.
            getComponent(HttpDnsHandler::class.java)?.markIpResult(call.request().url().host(), address.port, ip, success, msg)
        }
    }

    /** Joins the hooks to a client: header interceptor, lookup Dns and connect-result listener. */
    fun attachTo(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.addInterceptor(interceptor).dns(dns).eventListener(eventListener)

    companion object {
        private const val TAG = "HeyCenter"
        // Shared by every centre in the process, unlike components, which belong to one centre.
        private val services = ConcurrentHashMap<Class<*>, Any>()

        // At most four threads with an unbounded queue, so extra tasks wait instead of being
        // rejected. The daemon threads end after 30 s idle because core threads may time out.
        @JvmField
        val IOExcPool: ExecutorService =
            ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) { r -> Thread(r, "hey-io").apply { isDaemon = true } }
                .apply { allowCoreThreadTimeOut(true) }

        @JvmStatic
        fun <T> addService(clazz: Class<T>, impl: T) {
            services[clazz] = impl as Any
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
    }
}
