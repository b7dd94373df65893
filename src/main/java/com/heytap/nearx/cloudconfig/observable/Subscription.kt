package com.heytap.nearx.cloudconfig.observable

/** Ends one subscription. */
interface Subscription {
    fun unsubscribe()
}
