/*
 * Keeps four static executors created when the class loads and routes each call to one of them, so
 * long downloads or probes do not hold up general work.
 */
package com.ixtavio.cmn.an.tp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools: a general pool, a serial queue, a pool for connection probes and one for
 * download workers.
 */
public final class ThreadPoolTool {

    private static final ExecutorService GENERAL = Executors.newCachedThreadPool();
    /**
     * A single worker runs tasks one at a time in submission order, so tasks given to
     * executeSerial never overlap.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ExecutorService CONNECT = Executors.newCachedThreadPool();
    private static final ExecutorService DOWNLOAD = Executors.newCachedThreadPool();

    private ThreadPoolTool() {
    }

    public static void execute(Runnable runnable) {
        GENERAL.execute(runnable);
    }

    public static void executeSerial(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static void executeTask(Runnable runnable) {
        CONNECT.execute(runnable);
    }

    public static void executeDownloadTask(Runnable runnable) {
        DOWNLOAD.execute(runnable);
    }
}
