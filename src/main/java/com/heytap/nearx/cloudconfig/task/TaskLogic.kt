package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.api.CloudStepTask
import java.io.IOException

/** Runs one step task and hands back its result as [O]. */
open class TaskLogic<I, O>(private val task: CloudStepTask) {
    /**
     * The cast is unchecked, so a wrong O fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun process(): O = task.execute() as O
}
