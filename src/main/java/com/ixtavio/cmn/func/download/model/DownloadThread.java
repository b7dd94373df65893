/*
 * Reports a single-stream download's running byte count to its listener every 300 ms until
 * stopThread is called; unlike ProgressMonitor it writes no resume record.
 */
package com.ixtavio.cmn.func.download.model;

import com.ixtavio.cmn.func.download.runnable.DownloadRunnable;

/**
 * Watches a single-stream download and reports its bytes to the listener every interval.
 */
public final class DownloadThread extends Thread {
    private final DownloadRunnable runnable;
    private final DownloadRunnable.RunnableListener listener;
    private volatile boolean stopped;

    public DownloadThread(DownloadRunnable runnable, DownloadRunnable.RunnableListener listener) {
        super("download-single");
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The first report is sent before any sleep, and the volatile flag lets the loop see a
        // stop made on another thread.
        while (!stopped) {
            listener.onDownloadProgress(runnable.getDownloadedBytes());
            try {
                Thread.sleep(ProgressMonitor.INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stopThread() {
        stopped = true;
        // The interrupt ends a sleep in progress, so stopping does not wait out the interval.
        interrupt();
    }
}
