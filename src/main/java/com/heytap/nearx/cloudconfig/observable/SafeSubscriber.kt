package com.heytap.nearx.cloudconfig.observable

/** Calls [next] with each value; an exception it throws goes to [onError], as errors do. */
class SafeSubscriber<T>(private val next: (T) -> Unit, private val onError: ((Throwable) -> Unit)?) :
    Subscriber<T>, ErrorListener {
    override fun invoke(value: T) {
        try {
            next(value)
        } catch (e: Exception) {
            // Only Exception is caught, so an Error thrown by next still propagates. With a null
            // onError, the failure is dropped.
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        onError?.invoke(e)
    }
}
