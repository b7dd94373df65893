package com.heytap.nearx.cloudconfig.bean

/** Feature flags of a [ConfigTrace]. */
object ConfigFeatures {
    /** The config is in use. */
    const val ENABLED = 1

    /**
     * True when the ENABLED bit is set; other bits are ignored.
     */
    @JvmStatic
    fun isEnabled(flags: Int): Boolean = flags and ENABLED != 0
}
