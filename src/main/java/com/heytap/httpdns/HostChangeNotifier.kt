package com.heytap.httpdns

import com.heytap.common.api.HostChangeListener
import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered listeners when the DNS cache gives a host other IPs. */
object HostChangeNotifier {
    private val listeners = CopyOnWriteArrayList<HostChangeListener>()

    @JvmStatic
    fun register(listener: HostChangeListener) {
        // Registering the same listener (by equals) again adds nothing, so it is told once.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun notifyHostIpsChanged(host: String, ips: List<String>) = listeners.forEach { it.onHostIpsChanged(host, ips) }
}
