package com.heytap.retry

import com.heytap.nearx.cloudconfig.CloudConfigController
import java.util.concurrent.ConcurrentHashMap

/** Connect-retry counts per host for one product, as its cloud config sets them. */
class RetryLogic(val productId: String) {
    private val times = ConcurrentHashMap<String, Int>()
    /**
     * This is volatile so that a controller bound on one thread is seen by other threads.
     */
    @Volatile
    var cloudConfig: CloudConfigController? = null
        private set

    fun bindCloudConfig(controller: CloudConfigController) {
        cloudConfig = controller
    }

    /** The count set for the host; null (no opinion) until the config names one. */
    fun retryTimes(host: String): Int? = times[host]
}

object RetryLogicFactory {
    private val logics = ConcurrentHashMap<String, RetryLogic>()

    /**
     * There is one logic per product id, so repeated calls return the same instance.
     */
    @JvmStatic
    fun create(productId: String): RetryLogic = logics.getOrPut(productId) { RetryLogic(productId) }
}
