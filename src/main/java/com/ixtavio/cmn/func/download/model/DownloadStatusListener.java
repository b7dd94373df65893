package com.ixtavio.cmn.func.download.model;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * Hears each status change of a download (running with progress, complete, failed); called on the
 * download's worker threads.
 */
public interface DownloadStatusListener {
    /**
     * Runs on a worker thread, so any view work has to be posted to the main thread.
     */
    void onStatusChanged(DownloadRequest request, DownloadInfo info);
}
