package com.heytap.nearx.cloudconfig.bean

import java.io.File

/** Where a config currently lives and who hears of its updates. */
class ConfigTrace(
    var path: String,
    var version: Int,
    val flags: Int,
    val listener: Listener
) {
    /**
     * Receives the config id, its new version and the installed file.
     */
    fun interface Listener {
        fun onConfigUpdated(configId: String, version: Int, file: File)
    }
}
