package com.heytap.ipswitcher

import com.heytap.common.util.isIpv6
import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.core.LookupChain
import com.heytap.nearx.taphttp.core.LookupInterceptor
import okhttp3.httpdns.IpInfo

/**
 * IPv6 switching: a lookup step that puts a host's IPv6 addresses first when [preferIpv6] is on,
 * else its IPv4 ones; bound to the product's cloud config.
 */
class IPSwitcher private constructor() {
    /**
     * Volatile because each lookup reads it on its own thread while it may be switched elsewhere.
     */
    @Volatile
    var preferIpv6 = false
    @Volatile
    var cloudConfig: CloudConfigController? = null
        private set
    @Volatile
    var productId: String = ""
        private set

    private val step = object : LookupInterceptor {
        // sortedBy is stable, so the server's order holds within each family. The address text
        // comes from inetAddress when set, else from ip.
        override fun intercept(chain: LookupChain): List<IpInfo> =
            chain.proceed(chain.host).sortedBy { if ((it.inetAddress?.hostAddress ?: it.ip).isIpv6() == preferIpv6) 0 else 1 }
    }

    fun attach(center: HeyCenter) {
        center.addLookupInterceptors(step)
    }

    fun attachCloudConfig(controller: CloudConfigController, center: HeyCenter, productId: String) {
        cloudConfig = controller
        this.productId = productId
    }

    companion object {
        /**
         * A single instance created when the class loads; getInstance always returns this same
         * object.
         */
        private val instance = IPSwitcher()

        @JvmStatic
        fun getInstance() = instance
    }
}
