package com.heytap.common.api

import com.heytap.nearx.net.Request2
import com.heytap.nearx.net.Response2

/** Extra request headers for a URL, added to each request of the centre's client. */
interface RequestHeaderProvider {
    fun provideHeaders(url: String): Map<String, String>
}

/** Sees the response headers of each request of the centre's client. */
interface ResponseHeaderListener {
    /**
     * headerGet returns null for a header the response lacks.
     */
    fun onHeaderReceived(url: String, headerGet: (String) -> String?)
}

/**
 * HostChangeNotifier calls onHostIpsChanged with the full new IP list when a refresh changes a
 * host's IP set.
 */
interface HostChangeListener {
    fun onHostIpsChanged(host: String, ips: List<String>)
    fun onHostsChanged(hosts: List<String>)
}

interface ExceptionReporter {
    fun reportException(msg: String, throwable: Throwable)
}

/** Runs the cloud-config requests of the centre. */
interface RequestDispatcher {
    fun doRequest(request: Request2): Response2
}

interface ConnectResultListener {
    fun onConnectResult(host: String, port: Int?, tag: String, success: Boolean, msg: String)
}

interface SpecialConnectionSwitch {
    fun isEnabled(): Boolean
}
