/*
 * Every 300 ms, saves the bytes done by each part worker to the resume record and then reports
 * their total to the listener. The stopped check and the save run under the monitor's lock, which
 * stopMonitor also holds, so a periodic save and the final save never overlap and no save follows
 * the stop.
 */
package com.ixtavio.cmn.func.download.model;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.func.download.runnable.DownloadRunnable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the parts of a multi-part download: every interval it reports the bytes done to the
 * listener and rewrites the .pos record (int block count, then per block long start, long done,
 * long end), the layout StateStoreHelper reads back. stopMonitor writes the record a last time.
 */
public final class ProgressMonitor extends Thread {
    static final long INTERVAL_MS = 300L;

    private final File posFile;
    private final int blockCount;
    private final List<DownloadRunnable> runnables;
    private final DownloadRunnable.RunnableListener listener;
    private boolean stopped;

    public ProgressMonitor(File posFile, int blockCount, List<DownloadRunnable> runnables,
                           DownloadRunnable.RunnableListener listener) {
        super("download-progress");
        this.posFile = posFile;
        this.blockCount = blockCount;
        // The list is copied, so the blocks recorded stay fixed even if the caller's list changes
        // later; the record keeps this list's order.
        this.runnables = new ArrayList<DownloadRunnable>(runnables);
        this.listener = listener;
    }

    @Override
    public void run() {
        while (true) {
            long finished;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                finished = savePositions();
            }
            // The listener is called outside the lock, so a slow listener does not hold up
            // stopMonitor.
            listener.onDownloadProgress(finished);
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void stopMonitor() {
        if (!stopped) {
            // The record is saved before stopped is set, so the last positions reach the file even
            // if the loop never runs again.
            savePositions();
            stopped = true;
            interrupt();
        }
    }

    private long savePositions() {
        long finished = 0;
        DataOutputStream out = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the whole record; if a
            // write fails, the total counts only the blocks added before the failure.
            out = new DataOutputStream(new FileOutputStream(posFile));
            out.writeInt(blockCount);
            for (DownloadRunnable r : runnables) {
                out.writeLong(r.getStartPos());
                out.writeLong(r.getDownloadedBytes());
                out.writeLong(r.getEndPos());
                // Example: with two blocks at 400 and 250 bytes done, the total is 650.
                finished += r.getDownloadedBytes();
            }
        } catch (IOException e) {
            LogTool.w("ProgressMonitor", "pos file not written", e);
        } finally {
            FileTool.close(out);
        }
        return finished;
    }
}
