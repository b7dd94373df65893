package com.heytap.nearx.cloudconfig.observable

/** Runs when a subscriber subscribes to an [Observable]. */
fun interface OnSubscribe<T> {
    /**
     * Starts delivery; values and errors then go through the subscriber's methods.
     */
    fun call(subscriber: Subscriber<T>)
}
