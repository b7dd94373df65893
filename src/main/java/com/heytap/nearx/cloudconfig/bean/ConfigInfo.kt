package com.heytap.nearx.cloudconfig.bean

/** One installed or downloaded config: code, type (1 database, 2 file, 3 plugin) and version. */
class ConfigInfo(val configCode: String, val type: Int, val version: Int) {
    /**
     * Returns configCode unchanged; there is no separate name field.
     */
    fun getName(): String = configCode

    override fun toString() = "ConfigInfo(configCode=$configCode, type=$type, version=$version)"
}
