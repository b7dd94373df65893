package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

/** Registration key of the app-info service. */
interface IAppInfo

/** Told of exceptions thrown by the centre's request and response hooks. */
interface IUnexpectedCallback {
    fun onUnexpectedException(url: String, throwable: Throwable)
}

/** User-Agent the centre's client sets on requests that carry none. */
fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    // Each call overwrites the previous value.
    defaultUserAgent = userAgent
}
