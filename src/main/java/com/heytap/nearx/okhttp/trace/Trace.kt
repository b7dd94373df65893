package com.heytap.nearx.okhttp.trace

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.trace.RequestTracer
import com.heytap.trace.TraceSetting
import okhttp3.Interceptor
import okhttp3.Response

/** Cloud-config service of the app-trace settings. */
interface TraceConfig

/** The trace setting of one product, bound to the product's cloud config. */
class TraceConfigHolder(val productId: String, private val logger: Logger) {
    /**
     * Tracing starts on, and the setting object is never replaced, so readers may keep a reference
     * to it.
     */
    val setting = TraceSetting(true)
    /**
     * This is volatile so that a controller bound on one thread is seen by request threads.
     */
    @Volatile
    var cloudConfig: CloudConfigController? = null
        private set

    fun bindCloudConfig(controller: CloudConfigController) {
        cloudConfig = controller
        Logger.debug(logger, "TraceConfigHolder", "trace of $productId bound to cloud config")
    }
}

/** Traces each request (method, URL, status or error, time) through the tracer. */
class TraceInterceptor(private val logger: Logger, private val tracer: RequestTracer?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        // Failures are caught only to log them; getOrThrow rethrows the original exception,
        // unchecked ones included.
        val result = runCatching { chain.proceed(request) }
        // A success logs its status code, and a failure logs the exception's text.
        val outcome = result.map { it.code().toString() }.getOrElse { it.toString() }
        tracer?.log("trace", "${request.method()} ${request.url()} $outcome ${System.currentTimeMillis() - start}ms")
        return result.getOrThrow()
    }
}
