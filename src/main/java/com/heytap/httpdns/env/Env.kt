package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.interfaces.ClientInfoProvider
import com.heytap.httpdns.config.ApiEnv
import java.util.concurrent.ExecutorService

/**
 * Environment of the HTTP-DNS servers. [serverUrl] is the base URL of the first server to ask;
 * it comes from the system property `httpdns.server` when not given (blank: no server is asked,
 * every lookup stays on the system DNS).
 */
class EnvVar(
    env: ApiEnv,
    val regionCode: String,
    val serverUrl: String = System.getProperty(SERVER_PROPERTY, "")
) {
    companion object {
        const val SERVER_PROPERTY = "httpdns.server"
    }
}

/** What the HTTP-DNS parts share: context, logger, preferences, device values and executor. */
class DnsClient(
    private val context: Context,
    private val logger: Logger,
    private val sp: SharedPreferences,
    private val deviceInfo: ClientInfoProvider,
    private val executor: ExecutorService
) {
    fun context() = context
    fun logger() = logger
    fun spConfig() = sp
    fun deviceInfo() = deviceInfo
    fun executor() = executor
}

/** The app's HTTP-DNS settings. */
class HttpDnsConfig(
    private val enable: Boolean = false,
    private val region: String = "",
    private val appId: String = "",
    private val appVersion: String = "",
    private val whiteList: List<String> = emptyList(),
    private val requireDnSet: Boolean = false
) {
    fun enableHttpDns() = enable
    fun regionCode() = region
    fun appId() = appId
    fun appVersion() = appVersion
    fun whiteList() = whiteList
    fun requireDnSetToRefresh() = requireDnSet
}
