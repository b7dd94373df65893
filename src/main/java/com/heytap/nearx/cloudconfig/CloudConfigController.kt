package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.ConfigCodeProvider
import com.heytap.nearx.cloudconfig.api.ConfigObserver
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.bean.BuildInfo
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.OkHttpNetClient

/**
 * Cloud config of one product: checks the config server for newer config files, installs them and
 * serves their contents through service interfaces made by [create].
 */
class CloudConfigController private constructor(val context: Context, private val b: Builder) {

    private val logger = Logger(b.logLevel)

    fun getLogger(): Logger = logger

    fun <T> create(service: Class<T>): T = throw UnsupportedOperationException("not yet")

    fun checkUpdate() {}

    fun notifyConfigVersion(version: Int) {}

    fun productVersion(): Pair<String, Int> = Pair(b.productId, 0)

    class Builder {
        internal var areaCode = ""
        internal var productId = ""
        internal var env = Env.RELEASE
        internal var logLevel = LogLevel.LEVEL_INFO
        internal var buildInfo: BuildInfo? = null
        internal var statisticHandler: StatisticHandler? = null
        internal var sampleRatio = 0
        internal var caller: ConfigObserver? = null
        internal var httpClient: HttpClient = OkHttpNetClient()
        internal var codeProvider: ConfigCodeProvider? = null
        internal val services = ArrayList<Class<*>>()
        internal var updateUrl = ""
        internal var publicKey = ""

        fun areaCode(areaCode: String) = apply { this.areaCode = areaCode }
        fun productId(productId: String) = apply { this.productId = productId }
        fun apiEnv(env: Env) = apply { this.env = env }
        fun logLevel(level: LogLevel) = apply { this.logLevel = level }
        fun setBuildInfo(buildInfo: BuildInfo) = apply { this.buildInfo = buildInfo }
        fun setStatisticHandler(handler: StatisticHandler, sampleRatio: Int) =
            apply { statisticHandler = handler; this.sampleRatio = sampleRatio }
        fun setCaller(caller: ConfigObserver) = apply { this.caller = caller }
        fun setNetworkHandler(client: HttpClient) = apply { httpClient = client }
        fun setConfigParser(provider: ConfigCodeProvider, vararg services: Class<*>) =
            apply { codeProvider = provider; this.services.addAll(services) }
        /** Address of the config server's check-update endpoint. */
        fun updateUrl(url: String) = apply { updateUrl = url }
        /** Base64 X.509 EC public key that config files are signed against. */
        fun publicKey(key: String) = apply { publicKey = key }
        fun build(context: Context) = CloudConfigController(context.applicationContext ?: context, this)
    }
}
