package com.heytap.nearx.cloudconfig.observable

/** A subscriber that passes errors on downstream. */
interface ErrorListener {
    /**
     * Receives a failure so it can be passed to the next subscriber.
     */
    fun onError(e: Throwable)
}
