/*
 * Hands out workers that run tasks either on the Android main thread or on a single shared pool of
 * five threads. getWorker chooses between them from the mainThread flag. getDefault returns the
 * pool-backed scheduler, and execute submits straight to the same pool.
 */
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler private constructor(private val mainThread: Boolean) {

    private constructor() : this(false)

    internal interface Worker {
        fun schedule(task: Runnable)
    }

    private class MainWorker : Worker {
        private val handler = Handler(Looper.getMainLooper())
        override fun schedule(action: Runnable) {
            // On the main thread the task runs inline and synchronously; from any other thread it
            // is posted to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
                return
            }
            handler.post { action.run() }
        }
    }

    /**
     * This is created lazily, so a Handler is built only when a main-thread scheduler first asks
     * for its worker.
     */
    private val mainWorker by lazy { MainWorker() }

    private class ExecutorWorker(private val executor: Executor) : Worker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }
    }

    internal fun getWorker(): Worker {
        return if (mainThread) {
            mainWorker
        } else {
            // A new ExecutorWorker is created on each call, but all of them share one pool, so
            // tasks scheduled in order may still run concurrently.
            ExecutorWorker(Companion.getIoExecutor())
        }
    }

    companion object {
        /**
         * These five fixed threads are shared by every non-main scheduler and by execute.
         */
        private val ioExecutor = Executors.newFixedThreadPool(5)

        fun getIoExecutor(): ExecutorService {
            return ioExecutor
        }

        private val defaultScheduler = Scheduler()
        fun getDefault() = defaultScheduler

        private val mainScheduler = Scheduler(true)

        fun execute(task: Runnable) {
            Scheduler.getIoExecutor().execute(task)
        }
    }
}
