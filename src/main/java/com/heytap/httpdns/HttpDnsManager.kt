/*
 * Wires the HTTP DNS pieces together and exposes them through the HttpDnsHandler interface. The
 * constructor builds a DnsClient, server-host, white-list and optional cache and domain-unit
 * managers, then registers lookup interceptors and request and response header hooks on the
 * HeyCenter. Outgoing requests get route headers from buildRouteHeaders, and a TAP-GSLB response
 * header is passed to a GslbCommandHandler, which calls back into the reset methods here.
 * Connection outcomes reported through markIpResult update cached IP state, persist it through
 * dnsDao and may trigger a background refresh.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.Logger
import com.heytap.common.interfaces.ClientInfoProvider
import com.heytap.common.interfaces.HttpDnsHandler
import com.heytap.common.interfaces.IpAddressVerifier
import com.heytap.common.api.RequestHeaderProvider
import com.heytap.common.api.ResponseHeaderListener
import com.heytap.common.bean.DnsType
import com.heytap.common.util.DefValueUtil
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.cache.DnsCache
import com.heytap.httpdns.cache.DnsCacheInterceptor
import com.heytap.httpdns.command.GslbCommandHandler
import com.heytap.httpdns.config.AllnetDns
import com.heytap.httpdns.config.AllnetDnsConfig
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.env.DnsClient
import com.heytap.httpdns.env.EnvVar
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.serverHost.ServerHostProvider
import com.heytap.httpdns.serverHost.ServerHostResolver
import com.heytap.httpdns.whilteList.WhiteListLookupInterceptor
import com.heytap.httpdns.whilteList.WhiteListManager
import com.heytap.log.ExternalLogger
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.net.InetAddress
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

/**
 * The executor, when null, is replaced by HeyCenter.IOExcPool both for the DnsClient and for
 * AllnetDns initialisation.
 */
internal class HttpDnsManager(
    private val heyCenter: HeyCenter,
    private val envVar: EnvVar,
    private val httpDnsConfig: HttpDnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    private val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val logger: ExternalLogger?,
    private val executor: ExecutorService?
) : HttpDnsHandler {

    val dnsClient: DnsClient

    /**
     * Assigned once in init and never cleared, so the non-null assertion inside the lazy provider
     * holds.
     */
    var serverHostManager: ServerHostManager? = null
        private set

    val whiteListManager: WhiteListManager

    /**
     * Stays null when enableHttpDns() was false at construction, and every method reading it then
     * falls back to false, null or a no-op.
     */
    var dnsCache: DnsCache? = null
        private set
    private var domainUnitManager: DomainUnitManager? = null
    private var dnsListManager: DnsListManager? = null

    init {
        // Construction fails with a NullPointerException if no ClientInfoProvider component is
        // registered.
        val clientInfoProvider = heyCenter.getComponent(ClientInfoProvider::class.java)!!
        val statHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        dnsClient =
            DnsClient(
                heyCenter.context,
                heyCenter.logger,
                spConfig,
                clientInfoProvider,
                executor ?: HeyCenter.IOExcPool
            )

        serverHostManager = ServerHostManager(
            envVar, httpDnsConfig, dnsClient, dnsDao,
            statHelper
        )

        // Built on first use by the white-list manager or cache, by which time serverHostManager
        // has already been assigned above.
        val serverHostProvider: ServerHostProvider by lazy {
            ServerHostProvider(
                envVar,
                dnsClient.logger(),
                logger,
                ServerHostResolver.create(envVar, serverHostManager!!)
            )
        }

        whiteListManager = WhiteListManager(
            envVar, httpDnsConfig, dnsClient, dnsDao,
            serverHostProvider, statHelper
        )

        // The white list is loaded on the executor, so isWhiteListHost and getLookupType can see
        // an incomplete list right after construction.
        dnsClient.executor().execute {
            whiteListManager.load(httpDnsConfig.whiteList())
        }
        // The white-list interceptor is registered before the cache interceptor added below.
        heyCenter.addLookupInterceptors(
            WhiteListLookupInterceptor(
                whiteListManager,
                heyCenter.logger
            )
        )

        // The domain-unit and DNS-list managers exist only in this branch, so resetDnList and
        // resetDnUnitSet return false when HTTP DNS is disabled.
        if (httpDnsConfig.enableHttpDns()) {
            val dnsCache = DnsCache(
                envVar, httpDnsConfig, dnsClient, dnsDao, serverHostProvider,
                statHelper
            )
            heyCenter.addLookupInterceptors(
                DnsCacheInterceptor(
                    dnsCache,
                    heyCenter.logger,
                    allnetDnsConfig.enable
                )
            )
            this.dnsCache = dnsCache
            domainUnitManager = DomainUnitManager(
                httpDnsConfig, dnsClient, dnsDao,
                statHelper
            )
            dnsListManager = DnsListManager(httpDnsConfig, dnsClient, dnsDao)
        }
        if (allnetDnsConfig.enable) {
            AllnetDns.init(
                dnsClient.context(),
                allnetDnsConfig.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                executor ?: HeyCenter.IOExcPool
            )
        }
        // Route headers are computed for every request URL passed to this provider.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderProvider {
            override fun provideHeaders(url: String): Map<String, String> {
                return this@HttpDnsManager.buildRouteHeaders(url)
            }
        })
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderListener {
            override fun onHeaderReceived(url: String, headerGet: (String) -> String?) {
                this@HttpDnsManager.handleGslbHeader(url, headerGet)
            }
        })
    }

    /**
     * Created on first header build or GSLB response rather than during construction, and given
     * this manager so commands can call the reset methods below.
     */
    private val gslbHandler: GslbCommandHandler by lazy { GslbCommandHandler(this) }

    fun isGslbEnabled(): Boolean {
        // the left operand is always true, so only allowGslb() decides
        return (true || whiteListManager.isLoaded()) && whiteListManager.allowGslb()
    }

    /**
     * Differs from isLocalDnsHost only in the last flag passed to refreshHost, and both give false
     * when no cache exists.
     */
    fun isCacheHostEnabled(host: String): Boolean {
        return dnsCache?.refreshHost(host, false, true, true) ?: false
    }

    fun isLocalDnsHost(host: String): Boolean {
        return dnsCache?.refreshHost(host, false, true, false) ?: false
    }

    fun isWhiteListHost(host: String): Boolean {
        return whiteListManager.contains(host)
    }

    /**
     * Checks run in a fixed order: with HTTP DNS off the result is 0; a white-listed host gives 1
     * even when it is an IP literal; otherwise an IP literal gives 0; only then is the AllnetDns
     * lookup type used, read through DefValueUtil.intValue when the instance is missing.
     */
    override fun getLookupType(host: String): Int {
        if (!httpDnsConfig.enableHttpDns()) {
            return 0
        }
        val ipAddressVerifier = HeyCenter.getService(IpAddressVerifier::class.java)
        if (isWhiteListHost(host)) {
            return 1
        }
        if (ipAddressVerifier != null && ipAddressVerifier.verifyAsIpAddress(host)) {
            return 0
        }
        if (allnetDnsConfig.enable) {
            val allnetDns = AllnetDns.instance()
            return DefValueUtil.intValue(if (allnetDns != null) AllnetDns.lookupType(allnetDns) else null)
        }
        return 0
    }

    fun flushDnsCache() {
        whiteListManager.flush()
    }

    /**
     * A URL without a host gets an empty map; otherwise TAP-SET is added unless the per-host force
     * flag is set, then GSLB headers, then Route-Data.
     */
    fun buildRouteHeaders(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host == null || host.isEmpty()) {
            return mapOf()
        }
        val headers = mutableMapOf<String, String>()
        val gslbForceLocalDnsKey = "gslb_force_local_dns_$host"
        // The flag key is "gslb_force_local_dns_" followed by the host; when it is true, no
        // TAP-SET header is sent.
        val gslbForceLocal = dnsClient.spConfig().getBoolean(gslbForceLocalDnsKey, false)
        if (!gslbForceLocal) {
            // TAP-SET is sent empty when the cached unit set is missing or equals the default one.
            headers["TAP-SET"] = ""
            val dnUnitSet = dnsCache?.dnUnitSet(host)
            if (dnUnitSet != null && dnUnitSet != DomainUnitManager.defaultDnUnitSet()) {
                headers["TAP-SET"] = dnUnitSet
            }
        }
        // Added after TAP-SET, so a TAP-SET key from the GSLB handler replaces the value set
        // above.
        headers.putAll(gslbHandler.buildHeaders(host))
        // fields separated by U+0001, then Base64-encoded
        val routeData = "1\u0001${dnsClient.deviceInfo().deviceId()}\u0001${httpDnsConfig.appId()}\u0001${dnsClient.deviceInfo().romVersion()}\u0001${dnsClient.deviceInfo().model()}\u0001${httpDnsConfig.appVersion()}\u0001${httpDnsConfig.regionCode()}"
        // NO_WRAP keeps the encoded value on one line, as a header value requires.
        val bytes = Base64.encode(routeData.toByteArray(), Base64.NO_WRAP)
        headers["Route-Data"] = String(bytes)
        return headers
    }

    /**
     * The host is refreshed only when the cache accepted the new unit set; with no cache or a
     * rejected update the result is false.
     */
    fun directDnUnitSet(host: String, dnUnitSet: String, ttl: Long, type: String): Boolean {
        val update = dnsCache?.updateDnUnitSet(host, dnUnitSet, ttl, type) ?: false
        if (update && dnsCache != null) {
            return dnsCache!!. refreshHost(host, false, true, false)
        }
        return false
    }

    override fun markIpResult(
        host: String, sourcePort: Int?, connIp: String, success: Boolean, errorMsg: String
    ) {
        // Results for hosts outside the white list are ignored.
        if (!isWhiteListHost(host)) {
            return
        }
        // Without a cached entry, a fresh HTTP-type AddressInfo with the current carrier is used,
        // so no IPs match and nothing is updated.
        var addressInfo =
            dnsCache?.addressInfo(host) ?: AddressInfo(
                host, DnsType.TYPE_HTTP.value(), DefValueUtil.stringValue(dnsClient.deviceInfo().carrier())
            )
        val carrier = dnsClient.deviceInfo().carrier()
        val oldDnUnitSet = DefValueUtil.stringValue(dnsCache?.dnUnitSet(host))
        // IPs match when their carrier equals the current one and their address, normalised
        // through InetAddress, equals connIp; a null sourcePort skips the port check.
        val connectedIpList = addressInfo.ipList
            .filter { ip -> carrier == ip.carrier && InetAddress.getByName(ip.ip).hostAddress == connIp }
            .filter { ip -> sourcePort == null || sourcePort == ip.port }
        val updateIps = mutableListOf<IpInfo>()
        // On success every match becomes the latest IP, but only those whose markSuccess returns
        // true are persisted; on failure every match is marked and persisted.
        connectedIpList.forEach { ip ->
            when (success) {
                true -> {
                    addressInfo.setLatelyIp(ip)
                    if (ip.markSuccess()) {
                        updateIps.add(ip)
                        Logger.debug(dnsClient.logger(), "HttpDnsCore", "mark ip success:$ip")
                    }
                }
                else -> {
                    ip.markFailed(1, TimeUtil.now(), errorMsg)
                    Logger.warn(dnsClient.logger(), "HttpDnsCore", "mark IP failed:$ip")
                    updateIps.add(ip)
                }
            }
        }

        // Updated IPs are written in one call, possibly with an empty list.
        dnsDao.updateIpInfo(updateIps)

        // refresh the address once none of its IPs is usable
        dnsClient.executor().execute {
            // addressInfo and oldDnUnitSet are captured before the task runs, so availability is
            // judged on the object marked above.
            if (!addressInfo.isAddressAvailable() && !success) {
                Logger.warn(
                    dnsClient.logger(), "HttpDnsCore",
                    "refresh dns dnSet $oldDnUnitSet for has not available ip info"
                )
                // When the config requires a unit set and the host had none before marking, no
                // refresh is started.
                if (httpDnsConfig.requireDnSetToRefresh() && oldDnUnitSet.isEmpty()) return@execute
                dnsCache?.refreshAddress(addressInfo, false, false, false)
            }
        }
    }

    override fun clearHostCache(host: String) {
        whiteListManager.clearHost(host)
    }

    /**
     * Only results whose lookup type is TYPE_HTTP_ALLNET are reported, and only when AllnetDns is
     * enabled and has an instance.
     */
    override fun reportAllnetResult(
        url: String,
        ip: String,
        lookupType: Int,
        code: Boolean,
        shouldDegrade: Boolean,
        error: String
    ) {
        if (lookupType == DnsType.TYPE_HTTP_ALLNET.value()) {
            val result = AllnetResult()
            result.setShouldDegrade(shouldDegrade)
            result.setCode(code)
            result.setErrorMessage(error)
            if (allnetDnsConfig.enable) {
                AllnetDns.instance()?.run {
                    AllnetDns.report(
                        this,
                        allnetDnsConfig.extDnsCallback,
                        url,
                        ip,
                        result
                    )
                }
            }
        }
    }

    /** Loads the stored results into memory (run by HttpDnsInitTask). */
    fun init() {
        // Does nothing when the cache was not created.
        dnsCache?.load()
    }

    /** GSLB cmd 5: drops the stored domain list and loads it again. */
    fun resetDnList(): Boolean {
        val reset = dnsListManager?.resetDnList() ?: false
        // After a successful reset the white list is flushed as well, as flushDnsCache does.
        if (reset) whiteListManager.flush()
        return reset
    }

    /** GSLB cmd 1: drops the host's unit set and asks for its addresses again. */
    fun resetDnUnitSet(host: String): Boolean {
        // The host is refreshed only if the domain-unit manager reported that something was
        // cleared.
        val reset = domainUnitManager?.clear(host) ?: false
        if (reset) refreshHost(host)
        return reset
    }

    /** GSLB cmd 3: asks for the host's addresses now. */
    fun resetIpList(host: String): Boolean = dnsCache?.refreshHost(host, true, true, false) ?: false

    /** Connect retries for a white-listed host: one per other cached IP. */
    override fun retryTimes(host: String): Int? =
        if (!isWhiteListHost(host)) null else dnsCache?.addressInfo(host)?.ipList?.size?.let { maxOf(it - 1, 0) }

    /**
     * Uses the flags true, false, false, unlike resetIpList, which passes true, true, false.
     */
    override fun refreshHost(host: String) {
        dnsCache?.refreshHost(host, true, false, false)
    }

    fun handleGslbHeader(url: String, headerGet: (String) -> String?) {
        // A missing TAP-GSLB header is ignored; otherwise the value is passed with the parsed URL
        // to the GSLB handler.
        val gslb = headerGet("TAP-GSLB")
        gslb?.let { gslbHandler.processCommandHeader(Uri.parse(url), it) }
    }
}
