/*
 * Runs the cloud config of one product. The Builder collects the settings, and the constructor
 * takes the config codes from the registered service classes. create turns a service interface
 * into a proxy that reads the first row of a per-code DatabaseStore. checkUpdate hands the known
 * codes to an UpdateTask on the scheduler, and UpdateManager reports progress through the shared
 * stateListener. On success, that listener updates the matching store and pushes the re-read value
 * to the code's Observable. The stores and observed maps, keyed by config code, link create with
 * those callbacks, so an installed update reaches a store only after create has been called for
 * that code.
 */
package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.ConfigCodeProvider
import com.heytap.nearx.cloudconfig.api.ConfigObserver
import com.heytap.nearx.cloudconfig.api.StateListener
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.bean.BuildInfo
import com.heytap.nearx.cloudconfig.bean.ConfigFeatures
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.database.DatabaseStore
import com.heytap.nearx.cloudconfig.database.ReflectiveConverter
import com.heytap.nearx.cloudconfig.device.DeviceConditions
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.stat.CloudConfigTrackEvents
import com.heytap.nearx.cloudconfig.stat.CloudConfigTracker
import com.heytap.nearx.cloudconfig.stat.UpdateSession
import com.heytap.nearx.cloudconfig.update.ConfigDir
import com.heytap.nearx.cloudconfig.update.ConfigTracker
import com.heytap.nearx.cloudconfig.update.UpdateConfigChecker
import com.heytap.nearx.cloudconfig.update.UpdateManager
import com.heytap.nearx.cloudconfig.update.UpdateTask
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.OkHttpNetClient
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Cloud config of one product: checks the config server ([Builder.updateUrl]) for newer configs of
 * the known codes, installs them (files signed against [Builder.publicKey]) and serves database
 * configs through service interfaces made by [create].
 */
class CloudConfigController private constructor(val context: Context, builder: Builder) {

    val logger = Logger(builder.logLevel)
    private val productId = builder.productId
    private val caller = builder.caller
    private val statisticHandler = builder.statisticHandler
    private val codeProvider = builder.codeProvider
    private val providedServices = builder.services
    private val updateUrl = builder.updateUrl
    /**
     * Holds the codes checkUpdate asks about. Being a set, a code named both by a builder service
     * and by create is asked about once. Being copy-on-write, create can add codes while
     * checkUpdate takes a snapshot.
     */
    private val configCodes = CopyOnWriteArraySet<String>()
    /**
     * One DatabaseStore per config code, made on the first create for that code and shared by
     * every later proxy of the same code.
     */
    private val stores = ConcurrentHashMap<String, DatabaseStore>()
    /**
     * One Observable per config code, made by the first Observable-returning call. Later calls for
     * the code reuse it, element type included.
     */
    private val observed = ConcurrentHashMap<String, Observed>()
    private val retryPolicy = DefaultRetryPolicy()
    val dirConfig = ConfigDir(context, productId)

    private val stateListener = object : StateListener {
        override fun notifyChecking(configCode: String) = Logger.log(logger, TAG, "checking $configCode")

        override fun notifyStart(type: Int, configCode: String, version: Int) =
            Logger.log(logger, TAG, "downloading $configCode type $type version $version")

        // A code with no store is only logged. Otherwise the store is told the new version and
        // path first, and the re-query that follows then feeds the result to subscribers through
        // onNext.
        override fun notifySuccess(type: Int, configCode: String, version: Int, path: String) {
            Logger.log(logger, TAG, "installed $configCode version $version at $path")
            stores[configCode]?.let { store ->
                store.onConfigUpdated(configCode, version, path)
                observed[configCode]?.let { entry -> query(store, entry.type)?.let { entry.observable.onNext(it) } }
            }
        }

        override fun notifyFailed(type: Int, configCode: String, errorCode: Int, throwable: Throwable) {
            Logger.log(logger, TAG, "config $configCode failed: $errorCode $throwable")
            // Only error code -101 is handed to the retry policy; every other failure is just
            // logged.
            if (errorCode == -101) retryPolicy.onRequestFailed(configCode)
        }
    }

    private val tracker = object : ConfigTracker {
        // A missing code, type or version in the item becomes an empty string or 0 in the session.
        override fun getSession(item: UpdateConfigItem) =
            UpdateSession(item.config_code ?: "", item.type ?: 0, item.version ?: 0, stateListener)

        // Errors go both to the log and to the caller's observer when one was set.
        override fun onError(msg: String, throwable: Throwable) {
            Logger.error(logger, TAG, msg, throwable, null, 0)
            caller?.onError(msg, throwable)
        }

        override fun reportError(message: String, throwable: Throwable) = onError(message, throwable)

        // Each event reaches the optional statistic handler and is also reported as a track event.
        override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
            statisticHandler?.recordCustomEvent(context, categoryId, eventId, map)
            CloudConfigTrackEvents.ReportEvent.create(categoryId, eventId).report()
        }
    }

    /**
     * The checker uses the same HTTP client and server address as the manager, and the device
     * conditions built from the area code and build info.
     */
    private val updateManager = UpdateManager(dirConfig, logger, stateListener, builder.httpClient,
        UpdateConfigChecker(builder.httpClient, logger, builder.updateUrl, productId, DeviceConditions(context, builder.areaCode, builder.buildInfo)),
        builder.publicKey, tracker)

    init {
        retryPolicy.initialize(this, context, emptyMap())
        // The tracker is process-wide: only a controller that finds none set installs one, and
        // later controllers reuse it.
        if (CloudConfigTracker.getInstance() == null) {
            CloudConfigTracker.setInstance(CloudConfigTracker(context, SDK_VERSION, 0.toByte()))
        }
        // Codes of the builder's services are known from the start, so checkUpdate asks about them
        // even before create is called for them.
        builder.services.forEach { configCodes.add(configCode(it)) }
    }

    /**
     * The provider is asked only for services registered through setConfigParser. Otherwise, or
     * when it gives no pair, the code is the interface's simple name, e.g. a WeatherConfig
     * interface gets code WeatherConfig.
     */
    private fun configCode(service: Class<*>): String =
        codeProvider?.takeIf { service in providedServices }?.configInfo(service)?.first ?: service.simpleName

    private class Observed(val observable: Observable<Any>, val type: Type)

    /**
     * A service over the database config whose code the config code provider gives for [service]
     * (if registered with it, else the interface's simple name). A method returning an entity type
     * answers the first row converted by [ReflectiveConverter]; one returning Observable<E> delivers
     * that value now and after each update. The code joins the codes [checkUpdate] asks about.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        val code = configCode(service)
        configCodes.add(code)
        val store = stores.getOrPut(code) {
            // The store opens on the installed type-1 (database) config of the code, or with an
            // empty path and version 0 when none is installed.
            val local = dirConfig.installed(code).firstOrNull { it.second == 1 }
            DatabaseStore(context, ConfigTrace(local?.third?.path ?: "", local?.first ?: 0, ConfigFeatures.ENABLED,
                ConfigTrace.Listener { id, version, file -> Logger.log(logger, TAG, "config $id removed ($version, $file)") }))
        }
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when {
                // Object methods answer without touching the store: identity equality, identity
                // hash, and a string of the interface name and code.
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "${service.name}($code)"
                }
                method.returnType == Observable::class.java -> {
                    // The type argument of a return type such as Observable<WeatherConfig> is the
                    // entity type each value is converted into.
                    val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
                    observed.getOrPut(code) {
                        // On subscribe, the current first row is delivered when there is one;
                        // later values come from notifySuccess.
                        Observed(Observable.create(OnSubscribe<Any> { subscriber -> query(store, type)?.let { subscriber(it) } }, null), type)
                    }.observable.subscribeOn(Scheduler.getDefault())
                }
                else -> query(store, method.genericReturnType)
            }
        } as T
    }

    /**
     * Reads only the first row of an unfiltered query. An empty store yields null, so the service
     * method then returns null.
     */
    private fun query(store: DatabaseStore, type: Type): Any? = store.query(QueryParams()).firstOrNull()
        ?.let { ReflectiveConverter.factory.create<Any>(type, emptyArray(), this).convert(it) }

    /** Asks the server about every known config code, on the IO pool; no server address: nothing is asked. */
    fun checkUpdate() {
        // The codes are copied here, so codes added later wait for the next check.
        if (updateUrl.isNotBlank()) Scheduler.execute(UpdateTask(updateManager, configCodes.toList(), context))
    }

    /** A product version announced by the server; newer than the local one starts [checkUpdate]. */
    fun notifyConfigVersion(version: Int) {
        // Only a strictly newer version starts a check: local 5 with announced 6 checks, while an
        // announced 5 does nothing.
        if (version > dirConfig.getCurrentVersion()) checkUpdate()
    }

    fun productVersion(): Pair<String, Int> = Pair(productId, dirConfig.getCurrentVersion())

    class Builder {
        internal var areaCode = ""
        internal var productId = ""
        internal var logLevel = LogLevel.LEVEL_INFO
        internal var buildInfo: BuildInfo? = null
        internal var statisticHandler: StatisticHandler? = null
        internal var caller: ConfigObserver? = null
        internal var httpClient: HttpClient = OkHttpNetClient()
        internal var codeProvider: ConfigCodeProvider? = null
        internal val services = ArrayList<Class<*>>()
        // These defaults are read when the Builder is made, and are an empty string when the
        // property is unset. An empty updateUrl leaves checkUpdate doing nothing.
        internal var updateUrl = System.getProperty("cloudconfig.updateUrl", "")
        internal var publicKey = System.getProperty("cloudconfig.publicKey", "")

        fun areaCode(areaCode: String) = apply { this.areaCode = areaCode }
        fun productId(productId: String) = apply { this.productId = productId }
        /** The server address comes from [updateUrl]; the environment selects nothing here. */
        fun apiEnv(env: Env) = this
        fun logLevel(level: LogLevel) = apply { this.logLevel = level }
        fun setBuildInfo(buildInfo: BuildInfo) = apply { this.buildInfo = buildInfo }
        fun setStatisticHandler(handler: StatisticHandler, sampleRatio: Int) = apply { statisticHandler = handler }
        fun setCaller(caller: ConfigObserver) = apply { this.caller = caller }
        fun setNetworkHandler(client: HttpClient) = apply { httpClient = client }
        fun setConfigParser(provider: ConfigCodeProvider, vararg services: Class<*>) =
            apply { codeProvider = provider; this.services.addAll(services) }
        /** Address of the config server's check-update endpoint (default: system property cloudconfig.updateUrl). */
        fun updateUrl(url: String) = apply { updateUrl = url }
        /** Base64 X.509 EC public key that config files are signed against (default: cloudconfig.publicKey). */
        fun publicKey(key: String) = apply { publicKey = key }
        // Keeps the application context when there is one, so the controller does not hold on to a
        // shorter-lived context.
        fun build(context: Context) = CloudConfigController(context.applicationContext ?: context, this)
    }

    private companion object {
        const val TAG = "CloudConfig"
        const val SDK_VERSION = "1.0"
    }
}
