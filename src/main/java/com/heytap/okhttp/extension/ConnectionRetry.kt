/*
 * Decides whether and how a request is retried after a connection error or a special response
 * code, and which routes that retry uses. Connection failures are counted per request through
 * RequestRetryHelper and checked against limits from the HttpDnsHandler and RetryLogic components.
 * Per-request tags can override the client's redirect and retry switches. A 389 response refreshes
 * the host and replays the request once. A 399 response builds a new request whose TAP-RETRY-IP
 * header later lets selectRetryRoutes point direct routes at that IP. The eviction helpers remove
 * an address from the client's connection pool after 5xx responses or connection errors.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.RequestExtra
import com.heytap.common.interfaces.HttpDnsHandler
import com.heytap.common.util.RandomUtil
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.isValidReachableAddress
import com.heytap.common.util.orDefault
import com.heytap.common.util.toIpv6Bytes
import okhttp3.Address
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import com.heytap.nearx.tap.RequestRetryHelper
import com.heytap.nearx.tap.RouteException
import com.heytap.nearx.tap.RouteSelector
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.tap.attachInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.retry.RetryLogic
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * 网络错误重试关联类
 *
 */
class ConnectionRetry {

    companion object {
        /**
         * 连接失败时是否需要重试
         */
        @JvmStatic
        fun shouldRetry(
            heyCenter: HeyCenter?, chain: Interceptor.Chain, exception: IOException
        ): Boolean {
            // Only errors whose message mentions "connect", or failed host lookups, count as
            // retryable; any other IOException returns false without touching the retry counter.
            if (exception.message?.contains("connect") == true || exception is UnknownHostException) {
                val innerLogger = heyCenter?.logger
                val request = chain.request()
                val retryCounter = RequestRetryHelper.retryCount(request)
                // Either limit is null when its component is not registered or no HeyCenter was
                // given, and the when below handles each combination.
                var innerRetryTimes =
                    heyCenter?.getComponent(HttpDnsHandler::class.java)?.retryTimes(request.url().host())
                var cloudRetryTimes =
                    heyCenter?.getComponent(RetryLogic::class.java)?.retryTimes(request.url().host())
                // The larger limit wins, for example inner 2 and cloud 3 give 3; with neither
                // component present the limit is 0, so no retry happens.
                val maxTimes = when {
                    innerRetryTimes != null && cloudRetryTimes != null ->
                        Math.max(innerRetryTimes, cloudRetryTimes)
                    innerRetryTimes != null -> innerRetryTimes
                    cloudRetryTimes != null -> cloudRetryTimes
                    else -> 0
                }

                // With a limit of 3, counters 0, 1 and 2 allow a retry and counter 3 stops it, so
                // a request is retried at most maxTimes times.
                if (retryCounter >= maxTimes) return false

                val nextRetryCount = retryCounter + 1
                // The new count is stored on the request before returning, so the next failure of
                // the same request sees it and the limit check above stays correct.
                RequestRetryHelper.setRetryCount(request, nextRetryCount)
                innerLogger?.d(
                    "RetryStub Custom", "enterRetry start ,number $nextRetryCount of retry times , url is ${request.url()}"
                )
                RequestRetryHelper.onRetry(request)
                return true
            }
            return false
        }

        /**
         * 是否能够重定向请求
         */
        @JvmStatic
        fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
            // A RequestExtra tag set to TRUE or FALSE decides directly; NONE or a missing tag
            // falls back to the client's followRedirects setting.
            return request.tag(RequestExtra::class.java)?.let {
                if (it.followRedirects() == BoolConfig.NONE) client.followRedirects()
                else it.followRedirects() == BoolConfig.TRUE
            } ?: client.followRedirects()
        }

        /**
         * 是否能够重定向请求(第二项配置)
         */
        @JvmStatic
        fun shouldFollowRedirectsSecondary(request: Request, client: OkHttpClient): Boolean {
            // Same rule as shouldFollowRedirects, but it reads the tag's secondary flag; when that
            // flag is unset it still falls back to client.followRedirects(), not to another client
            // setting.
            return request.tag(RequestExtra::class.java)?.let {
                if (it.followSecondaryRedirects() == BoolConfig.NONE) client.followRedirects()
                else it.followSecondaryRedirects() == BoolConfig.TRUE
            } ?: client.followRedirects()
        }

        /**
         * 响应码 >= 500 时将该地址从连接池移除
         */
        @JvmStatic
        fun evictBadConnection(response: Response?, okHttpClient: OkHttpClient, address: Address?) {
            // Eviction needs both a 5xx response and a known address; a null response or address
            // leaves the pool unchanged.
            if (response != null && response.code() >= 500 && address != null) {
                okHttpClient.connectionPool().evict(address)
            }
        }


        /**
         * 是否重试发送请求
         */
        @JvmStatic
        fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            val retryOnFailure = request.attachInfo()?.retryOnConnectionFailure()
            // TRUE or FALSE from the request's attached info wins; a null result or NONE defers to
            // the client's retryOnConnectionFailure.
            return if (retryOnFailure != null && retryOnFailure != BoolConfig.NONE) retryOnFailure == BoolConfig.TRUE
            else client.retryOnConnectionFailure()
        }

        /**
         * 构建重试请求
         */
        @JvmStatic
        fun buildRetryRequest(
            heyCenter: HeyCenter?,
            streamAllocation: StreamAllocation?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val innerLogger = heyCenter?.logger
            val request = userResponse.request()
            val hostUpdater = heyCenter?.getComponent(HttpDnsHandler::class.java)
            val responseCode = userResponse.code()

            return when (responseCode) {
                389 -> {
                    // The host is refreshed on every 389, even when the replay below is refused
                    // because it already happened once.
                    hostUpdater?.refreshHost(request.url().host())
                    val hostRetry = request.tag(RequestExtra::class.java)?.hostRefreshRetry()
                    // The count on the tag's hostRefreshRetry limits the 389 replay to one;
                    // without that tag the count is never kept, so nothing blocks a repeat.
                    if (hostRetry?.count.orDefault() > 0) {
                        innerLogger?.i("RetryStub", "389 retry just only once")
                        return null
                    }
                    hostRetry?.count = 1

                    streamAllocation?.clearConnection()
                    innerLogger?.d(
                        "RetryStub", "$responseCode code clear the connection"
                    )
                    // The same request object is returned after the connection is cleared, so the
                    // replay opens a new connection instead of reusing the one that gave the 389.
                    request
                }
                399 -> {
                    //About 399 close the current socket connection. The server lists alternative IPs in
                    //TAP-RETRY-IP; the retry carries one of them.
                    val retryIp = randomValidHost(userResponse.header("TAP-RETRY-IP"))

                    request.newBuilder().also {
                        if (!retryIp.isNullOrEmpty()) {
                            // Last-Ip records the IP of the route that just answered 399, and only
                            // when a replacement IP was found.
                            route?.socketAddress()?.address?.hostAddress?.let { ip -> it.header("Last-Ip", ip) }
                            it.header("TAP-RETRY-IP", retryIp)
                        }
                        // MAX-RETRY is set on every 399 retry request, whether or not a retry IP
                        // was found.
                        it.header("MAX-RETRY", "TRUE")
                    }.build().apply {
                        streamAllocation?.clearConnection()
                        innerLogger?.d(
                            "RetryStub", "$responseCode code clear the connection"
                        )
                    }
                }
                else -> null
            }
        }

        /**
         * 399 时按请求头中的 IP 重建路由
         */
        @Throws(UnknownHostException::class)
        fun selectRetryRoutes(
            request: Request, routeSelection: RouteSelector.Selection?, route: Route?
        ): RouteSelector.Selection? {
            val code = request.tag(RequestExtra::class.java)?.responseCode()
            // Route rebuilding happens only when the request's tag records a 399; for any other
            // code the caller keeps its normal selection.
            if (code == null || code != 399) return null
            val ips = request.header("TAP-RETRY-IP")

            val ipSwitchRetry = request.tag(RequestExtra::class.java)?.ipSwitchRetry()
            // A second 399 switch on the same request ends the call with an
            // InterruptedIOException; the limit is tracked only when the tag provides
            // ipSwitchRetry.
            if (ipSwitchRetry != null && ipSwitchRetry.count > 0) {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            ipSwitchRetry?.count = 1

            var routeList: List<Route>? = null
            if (ips != null) {
                //first host
                val host = Regex(",").split(ips).firstOrNull()

                if (host != null && isValidReachableAddress(host)) {
                    // Every route in the current selection is rebuilt when one exists; otherwise
                    // the single given route is used, and with neither the result is null.
                    routeList = if (routeSelection?.all != null) {
                        routeSelection.all.map { r -> rebuildRoute(r, host) }
                    } else if (route != null) {
                        listOf(rebuildRoute(route, host))
                    } else {
                        null
                    }
                }
            }

            //validate return
            return if (!routeList.isNullOrEmpty()) RouteSelector.Selection(routeList)
            else null
        }

        /**
         * Keeps the route's Address and proxy and swaps only the socket IP; the port always comes
         * from the old route.
         */
        @Throws(UnknownHostException::class)
        private fun rebuildRoute(route: Route, host: String): Route {
            val address = route.address()
            val urlHost = address.url().host()
            val proxy = route.proxy()
            val socketAddress = route.socketAddress()
            // Routes through a proxy are returned unchanged, because their socket address points
            // at the proxy, not at the server.
            return if (proxy.type() === Proxy.Type.DIRECT) {
                //direct connections use the given ip with the original port
                val socketResolveAddress = when {
                    // An IPv6 literal is turned into raw bytes and paired with the URL host name,
                    // so the InetAddress still carries that name; IPv4 text is parsed by
                    // getByName.
                    host.isIpv6() -> InetAddress.getByAddress(urlHost, host.toIpv6Bytes())
                    host.isIpv4() -> InetAddress.getByName(host)
                    else -> null
                }
                val fixedAddress = InetSocketAddress(
                    socketResolveAddress, socketAddress.port
                )
                Route(address, proxy, fixedAddress)
            } else route
        }

        /**
         * 创建IOE 的时候地址移除connectionPool
         */
        @JvmStatic
        fun evictOnFailure(exception: Exception, okHttpClient: OkHttpClient, streamAllocation: StreamAllocation) {
            // Both route failures and IO errors evict the allocation's address, so the next
            // attempt does not reuse a pooled connection to it.
            if (exception is RouteException || exception is IOException) {
                streamAllocation.address?.let {
                    okHttpClient.connectionPool().evict(it)
                }
            }
        }

        private fun randomValidHost(hosts: String?): String? {
            // A null or empty header yields null, which makes buildRetryRequest leave out both
            // TAP-RETRY-IP and Last-Ip.
            if (hosts.isNullOrEmpty()) return null
            //pick a random valid host
            val validHosts = hosts.split(",").filter { isValidReachableAddress(it) && it.trim().isNotEmpty() }
            if (validHosts.isEmpty()) return null
            // The index comes from RandomUtil.nextIndex for the list size, so each valid entry can
            // be chosen.
            return validHosts[RandomUtil.nextIndex(validHosts.size)]
        }
    }
}
