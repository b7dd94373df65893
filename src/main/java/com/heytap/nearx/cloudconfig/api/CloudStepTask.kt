package com.heytap.nearx.cloudconfig.api

/** One step of installing a config. */
interface CloudStepTask {
    /**
     * Each step picks its own result type, and null is allowed.
     */
    fun execute(): Any?
}
