package com.heytap.nearx.cloudconfig.api

/** Where the files of a config live. */
interface ConfigFileHelper {
    /**
     * Path of config [configCode] at [version]: of the installed config of [type] (1 database,
     * 2 file, 3 plugin directory), or of the working file [fileName] when one is given.
     */
    fun filePath(configCode: String, version: Int, type: Int = 2, fileName: String = ""): String
}
