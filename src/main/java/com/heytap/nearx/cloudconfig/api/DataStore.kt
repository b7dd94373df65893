package com.heytap.nearx.cloudconfig.api

/** Serves the contents of one config and follows its updates. */
interface DataStore<T> {
    /**
     * Called after a successful install with that config's version and installed path.
     */
    fun onConfigUpdated(configId: String, version: Int, path: String)
}
