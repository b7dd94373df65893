/*
 * Builds a HeyCenter from a HeyConfig and attaches it to an OkHttpClient.Builder, and separately
 * builds a CloudConfigController bound to that center. createHeyCenter registers process-wide
 * services through HeyCenter.addService and per-center components through regComponent. It then
 * starts HttpDns and cloud-config setup on a thread pool. The HttpDnsHandler registered here is
 * the one ConnectionRetry reads for retry limits and host refresh. createCloudConfig looks up the
 * RequestDispatcher that createHeyCenter registers, so it is expected to run after it.
 */
package com.heytap.okhttp.extension

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IAppInfo
import com.heytap.common.interfaces.ClientInfoProvider
import com.heytap.common.interfaces.HttpDnsHandler
import com.heytap.common.interfaces.IpAddressVerifier
import com.heytap.common.api.RequestDispatcher
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.impl.AppInfoImpl
import com.heytap.common.impl.DeviceInfoImpl
import com.heytap.common.impl.StorageConfig
import com.heytap.common.util.orDefault
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.config.ApiEnv
import com.heytap.httpdns.env.EnvVar
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.ipswitcher.config.SwitchConfig
import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.bean.BuildInfo
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.TraceConfig
import com.heytap.nearx.okhttp.trace.TraceInterceptor
import okhttp3.OkHttpClient
import com.heytap.nearx.tap.NetworkServiceImpl
import com.heytap.nearx.tap.RequestHandlerImpl
import com.heytap.nearx.tap.TraceSettingCache
import com.heytap.nearx.tap.Version
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.trace.RequestTracer

/**
 * HeyCenterFactory, Factory to create HeyCenter and CloudConfigController.
 *
 */
object HeyCenterFactory {

    /**
     * create a [HeyCenter]
     */
    @JvmStatic
    fun createHeyCenter(builder: OkHttpClient.Builder, config: HeyConfig?): HeyCenter? {
        // A null config means no center at all, and the caller gets null instead of an exception.
        if (config == null) return null

        //Check the run environment.
        if (config.context == null) {
            // A config without a Context fails fast, because every service and store set up below
            // needs it.
            throw IllegalArgumentException("ensure you have set correct application Context !!")
        }

        val logger = Logger(config.logLevel).also {
            config.logHook?.let { hook -> it.setLogHook(hook) }
        }
        val center = HeyCenter(config.context, logger).also {
            logger.d("", "config is $config")
        }
        TrackException.initExceptionProcess(config.context, HttpStatHelper.APP_CODE)
        // The center is attached to the builder before any components are registered.
        center.attachTo(builder)

        // addService is called on the HeyCenter class rather than on this center, so these
        // services are shared by every center in the process.
        HeyCenter.addService(
            IpAddressVerifier::class.java,
            NetworkServiceImpl()
        )

        HeyCenter.addService(RequestDispatcher::class.java, RequestHandlerImpl())

        HeyCenter.addService(
            IAppInfo::class.java,
            AppInfoImpl(config.context, logger)
        )

        center.regComponent(
            ClientInfoProvider::class.java,
            DeviceInfoImpl(
                config.context,
                logger,
                config.heyTapId.orDefault()
            )
        )

        val storageConfig = StorageConfig(config.context, logger, config.appId)
        val appIdSuffix = when (config.appId.isEmpty()) {
            true -> {
                config.appId
            }
            else -> "" + config.appId
        }
        // The shared preferences and the DNS database names both come from StorageConfig, which is
        // built from the appId.
        val sharedPrefs = config.context.getSharedPreferences(storageConfig.spName(), Context.MODE_PRIVATE)
        val dnsDao = HttpDnsDao.createInstance(config.context, center.logger, storageConfig.dbName(), appIdSuffix)
        // Statistics are collected only when enabled; otherwise no HttpStatHelper component
        // exists.
        if (config.statConfig.enable)
            center.regComponent(
                HttpStatHelper::class.java,
                HttpStatHelper(center, config.statConfig, sharedPrefs)
            )

        // A pool from the config takes precedence; otherwise the shared HeyCenter.IOExcPool runs
        // the background init tasks below.
        val ioExcPool = config.threadPool ?: HeyCenter.IOExcPool
        //IP v6 switch function configuration
        val ipSwitcher = IPSwitcher.getInstance()
        if (config.iPv6Config.useIpv6Switcher) {
            ipSwitcher.attach(center)
        }

        var requestTracer : RequestTracer? = null
        //Real-time app trace log configuration
        if (config.appTraceConfig.enable()) {
            requestTracer = RequestTracer(
                TraceSettingCache.get(
                    config.cloudProductId, logger
                )
            )
            // Any TraceInterceptor already on the builder is removed first, so calling this twice
            // on the same builder leaves only one.
            builder.interceptors().removeAll {
                it is TraceInterceptor
            }
            builder.addInterceptor(
                TraceInterceptor(
                    logger, requestTracer
                )
            )
        }

        //HttpDns is initialized
        if (config.httpDnsConfig.enableHttpDns() || config.extDnsConf.enable) {
            val envVar = EnvVar(
                config.apiEnv,
                config.httpDnsConfig.regionCode()
            )
            val httpDnsManager = HttpDnsManager(
                center,
                envVar,
                config.httpDnsConfig,
                config.extDnsConf,
                dnsDao,
                sharedPrefs,
                requestTracer,
                ioExcPool
            )
            // Initialization runs on the pool while the manager is registered right away, so the
            // component can be used before its init task has finished.
            ioExcPool.execute(HttpDnsInitTask(httpDnsManager))
            center.regComponent(HttpDnsHandler::class.java, httpDnsManager)
        }

        //Initialize the CloudConfig on the thread pool
        ioExcPool.execute(CloudInitTask(config, center, ipSwitcher, logger))

        //Register User Agent
        var userAgent = config.defUserAgent
        // A null or empty configured user agent falls back to Version.userAgent().
        if (userAgent.isNullOrEmpty()) userAgent = Version.userAgent()
        center.setDefaultUserAgent(userAgent!!)
        //The business party monitors the uncaught exception callback interface
        config.unexpectedCallback?.let {
            center.regComponent(IUnexpectedCallback::class.java, it)
        }
        return center
    }

    /**
     * create a [CloudConfigController]
     */
    @JvmStatic
    fun createCloudConfig(heyCenter: HeyCenter, heyConfig: HeyConfig): CloudConfigController? {
        val mIpv6Config = heyConfig.iPv6Config
        val mAppTraceConfig = heyConfig.appTraceConfig
        val mStatConfig = heyConfig.statConfig
        val mApiEnv = heyConfig.apiEnv
        val mCloudProductId = heyConfig.cloudProductId
        val mCloudArea = heyConfig.cloudArea
        val mLogLevel = heyConfig.logLevel
        val mChannelId = heyConfig.channelId
        val mBuilderNum = heyConfig.builderNum

        // A blank cloud product id skips the controller entirely, and no header hooks are added.
        return if (mCloudProductId.isNotBlank()) {
            // This relies on the RequestDispatcher service that createHeyCenter adds; if
            // getService yields null, the non-null cast throws.
            val requestDispatcher = HeyCenter.getService(RequestDispatcher::class.java) as RequestDispatcher
            val cloudConfig = CloudConfigController.Builder().areaCode(mCloudArea).productId(mCloudProductId).apiEnv(
                when (mApiEnv) {
                    // DEV and TEST both map to the cloud TEST environment; any other ApiEnv maps
                    // to RELEASE.
                    ApiEnv.DEV, ApiEnv.TEST -> Env.TEST
                    else -> Env.RELEASE
                }
            ).logLevel(mLogLevel).setBuildInfo(
                BuildInfo(
                    mChannelId,
                    mBuilderNum
                )
            ).setStatisticHandler(
                StatisticEventRecorder(mStatConfig),
                mStatConfig.sampleRatio
            ).setCaller(ErrorLogListener(heyCenter)).setNetworkHandler(RequestExecutor(requestDispatcher))
            // The parser follows the two switches: both on registers one provider for SwitchConfig
            // and TraceConfig, one on registers only its own type, and both off registers no
            // parser.
            if (mIpv6Config.useIpv6Switcher && mAppTraceConfig.enable()) {
                cloudConfig.setConfigParser(
                    ServiceConfigProvider(mIpv6Config, mAppTraceConfig),
                    SwitchConfig::class.java,
                    TraceConfig::class.java
                )
            } else if (mIpv6Config.useIpv6Switcher) {
                cloudConfig.setConfigParser(
                    Ipv6ConfigProvider(mIpv6Config),
                    SwitchConfig::class.java
                )
            } else if (mAppTraceConfig.enable()) {
                cloudConfig.setConfigParser(
                    TraceConfigProvider(
                        mAppTraceConfig
                    ),
                    TraceConfig::class.java
                )
            }
            cloudConfig.build(heyCenter.context)
        } else {
            null
        }?.also {
            // These hooks run only for a built controller; they link the center's response headers
            // and outgoing request headers to the controller's config version.
            heyCenter.addResponseHeaderInterceptors(AppConfigVersionListener(it, heyCenter, mCloudProductId))
            heyCenter.addRequestHeaderHandle(ConfigVersionHeaderProvider(it))
        }
    }


}
