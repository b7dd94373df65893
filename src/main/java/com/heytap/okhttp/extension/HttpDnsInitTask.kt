package com.heytap.okhttp.extension

import com.heytap.httpdns.HttpDnsManager

/** Loads the HTTP-DNS cache of a new core off the caller's thread. */
internal class HttpDnsInitTask(private val httpDnsManager: HttpDnsManager) : Runnable {
    /**
     * Init runs on the thread that runs this task, not on the one that created it.
     */
    override fun run() = httpDnsManager.init()
}
