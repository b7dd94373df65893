package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.cloudconfig.api.StateListener

/**
 * Progress of installing one config item. Steps: 0 download, 1 signature check, 2 unzip,
 * 3 manifest checked, 4 installed (with its path, which is passed to the listener as success);
 * negative steps are failure codes (-6 md5 mismatch, -101 bad signature).
 */
class UpdateSession(
    private val configCode: String,
    private val type: Int,
    private val version: Int,
    private val listener: StateListener?
) {
    @Volatile
    private var step = -1
    private var errorCode = 0
    private var error: Throwable? = null

    fun onStep(step: Int) {
        this.step = step
        // A negative step is also kept as the error code, so a later positive step does not clear
        // it.
        if (step < 0) errorCode = step
    }

    fun onStep(step: Int, path: String) {
        onStep(step)
        // Success is reported only at step 4, and only if no error was recorded before.
        if (step == 4 && isSuccess()) listener?.notifySuccess(type, configCode, version, path)
    }

    fun onError(e: Throwable) {
        error = e
        // A failure step code set earlier takes priority; -1 marks an exception without a step
        // code.
        if (errorCode == 0) errorCode = -1
    }

    fun recordException(e: Throwable) = onError(e)

    fun isSuccess(): Boolean = step == 4 && errorCode == 0

    /**
     * An unfinished session without an error reports -1 rather than 0.
     */
    fun getErrorCode(): Int = if (errorCode != 0 || isSuccess()) errorCode else -1

    fun getErrorMessage(): String = error?.toString() ?: "stopped at step $step"

    fun getReportMap(context: Context): Map<String, String> = mapOf(
        "config_code" to configCode, "config_type" to type.toString(), "config_version" to version.toString(),
        "step" to step.toString(), "success" to isSuccess().toString(), "error_code" to getErrorCode().toString(),
        "error_message" to (error?.toString() ?: ""), "package_name" to context.packageName
    )
}
