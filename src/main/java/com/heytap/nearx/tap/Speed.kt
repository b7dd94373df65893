/*
 * Throttles and measures body transfers. The request and response wrappers call
 * SpeedLimiter.acquire before each chunk and SpeedDetector.onBytes after it. SpeedManager holds
 * one detector and one limiter for the whole process, plus a weakly keyed on/off flag per
 * OkHttpClient, so every limited body shares one budget and one rate.
 */
package com.heytap.nearx.tap

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Okio
import java.util.Collections
import java.util.WeakHashMap

/** Measures the transfer rate of the limited bodies (bytes per second since the first byte). */
class SpeedDetector {
    private var firstAt = 0L
    private var total = 0L

    @Synchronized
    fun onBytes(count: Long) {
        if (count <= 0) return
        // Zero marks "nothing yet". The clock starts at the first positive count, so the -1
        // returned at end of stream and empty writes are ignored.
        if (firstAt == 0L) firstAt = System.currentTimeMillis()
        total += count
    }

    @Synchronized
    fun bytesPerSecond(): Long {
        val elapsed = System.currentTimeMillis() - firstAt
        // Example: 4096 bytes 2000 ms after the first byte give 2048. A call in the same
        // millisecond divides by 1 instead of 0.
        return if (firstAt == 0L) 0 else total * 1000 / maxOf(elapsed, 1)
    }
}

/** Holds transfers to [maxBytesPerSecond] (0: no limit) by sleeping before each chunk. */
class SpeedLimiter {
    @Volatile
    var maxBytesPerSecond = 0L
    private var windowStart = 0L
    private var windowBytes = 0L

    @Synchronized
    fun acquire(count: Long) {
        val limit = maxBytesPerSecond
        if (limit <= 0 || count <= 0) return
        val now = System.currentTimeMillis()
        // Fixed one-second windows: the first call, or any call a second or more after the window
        // start, opens a new window.
        if (windowStart == 0L || now - windowStart >= 1000) {
            windowStart = now
            windowBytes = 0
        }
        windowBytes += count
        // Example at 1000 B/s: 500 bytes at the window start give due = start+500, so the call
        // sleeps 500 ms; 500 more bytes then give due = start+1000. The sleep holds the lock, so
        // other callers wait too.
        val due = windowStart + windowBytes * 1000 / limit
        if (due > now) Thread.sleep(due - now)
    }
}

/** The shared detector and limiter, and the per-client speed-limit switch (off by default). */
class SpeedManager private constructor() {
    val speedDetector = SpeedDetector()
    val speedLimiter = SpeedLimiter()
    private val enabled = Collections.synchronizedMap(WeakHashMap<OkHttpClient, Boolean>())

    /**
     * A client that is absent reads as false, and the weak keys drop clients once they are
     * collected.
     */
    fun isEnabled(client: OkHttpClient): Boolean = enabled[client] == true

    fun setEnabled(client: OkHttpClient, enable: Boolean) {
        enabled[client] = enable
    }

    companion object {
        private val instance = SpeedManager()
        fun getInstance(): SpeedManager = instance
    }
}

class SpeedLimitRequestBody(private val body: RequestBody, private val detector: SpeedDetector, private val limiter: SpeedLimiter) :
    RequestBody() {
    override fun contentType(): MediaType? = body.contentType()
    override fun contentLength(): Long = body.contentLength()
    override fun writeTo(sink: BufferedSink) {
        val limited = Okio.buffer(object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                limiter.acquire(byteCount)
                super.write(source, byteCount)
                detector.onBytes(byteCount)
            }
        })
        body.writeTo(limited)
        // Flushing pushes the last buffered bytes through the limiter and into the real sink
        // before writeTo returns.
        limited.flush()
    }
}

class SpeedLimitResponseBody(private val body: ResponseBody, private val detector: SpeedDetector, private val limiter: SpeedLimiter) :
    ResponseBody() {
    private val limited: BufferedSource by lazy {
        Okio.buffer(object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                // Each read is capped at 8192 bytes, so one acquire never covers an unbounded
                // request size.
                limiter.acquire(minOf(byteCount, 8192))
                val read = super.read(sink, minOf(byteCount, 8192))
                detector.onBytes(read)
                return read
            }
        })
    }

    override fun contentType(): MediaType? = body.contentType()
    override fun contentLength(): Long = body.contentLength()
    override fun source(): BufferedSource = limited
}
