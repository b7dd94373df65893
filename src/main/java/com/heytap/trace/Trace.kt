package com.heytap.trace

import android.util.Log
import com.heytap.log.ExternalLogger
import java.util.concurrent.CopyOnWriteArrayList

/** Whether request tracing is on, and its cloud-config code. */
class TraceSetting @JvmOverloads constructor(@Volatile private var enabled: Boolean = false, val configCode: String = "") {
    fun enable(): Boolean = enabled
}

/** Keeps (the last 100) and prints the trace lines while its setting is on. */
class RequestTracer(private val setting: TraceSetting) : ExternalLogger {
    val records = CopyOnWriteArrayList<String>()

    override fun log(tag: String, msg: String) {
        // With tracing off, lines are neither kept nor printed.
        if (!setting.enable()) return
        records.add(msg)
        // Only the newest 100 lines are kept by dropping the oldest, and each removal copies the
        // whole list.
        if (records.size > 100) records.removeAt(0)
        Log.i(tag, msg)
    }
}
