package com.heytap.nearx.cloudconfig.api

/** Rewrites query parameters keyed by field names into the keys of the store. */
interface TypeConverter {
    /**
     * Takes and returns any value, null included, so callers need not check first.
     */
    fun convertMap(value: Any?): Any?
}
