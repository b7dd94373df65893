package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseBooleanArray;

/** Keeps the state (alive or not) that each download process reports, keyed by process type. */
public final class DownloadProcessDispatcher {
    private static final DownloadProcessDispatcher INSTANCE = new DownloadProcessDispatcher();
    /**
     * SparseBooleanArray is not thread-safe, so every access goes through the synchronized
     * methods.
     */
    private final SparseBooleanArray states = new SparseBooleanArray();

    public static DownloadProcessDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void updateProcessState(int process, boolean alive) {
        // A later report for the same process replaces the earlier one.
        states.put(process, alive);
    }

    /** 1 when the process reported alive, 0 when it reported gone, -1 when it never reported. */
    public synchronized int getProcessStatus(int process) {
        // indexOfKey is needed because get would give false for a process that never reported,
        // which looks the same as gone.
        int index = states.indexOfKey(process);
        return index < 0 ? -1 : (states.valueAt(index) ? 1 : 0);
    }
}
