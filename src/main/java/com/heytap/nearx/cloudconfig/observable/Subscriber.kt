package com.heytap.nearx.cloudconfig.observable

/** Receives the values and errors of an [Observable]. */
interface Subscriber<T> {
    /**
     * Called once per emitted value; errors arrive through onError instead.
     */
    operator fun invoke(value: T)

    fun onError(e: Throwable)
}
