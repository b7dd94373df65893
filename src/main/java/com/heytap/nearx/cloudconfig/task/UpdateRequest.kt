package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.bean.ConfigInfo

/** Result of downloading one config: whether it verified, and where its payload now is. */
class UpdateRequest(val isSuccess: Boolean, val path: String?, val configData: ConfigInfo?) {
    /**
     * Same object as configData; null for a request without a config.
     */
    fun getConfigInfo(): ConfigInfo? = configData

    fun getTargetDir(): String? = path

    override fun toString() = "UpdateRequest(isSuccess=$isSuccess, path=$path, configData=$configData)"
}
