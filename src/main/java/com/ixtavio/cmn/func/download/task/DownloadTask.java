package com.ixtavio.cmn.func.download.task;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * One download that can be started, paused (keeping its resume state) and cancelled.
 */
public interface DownloadTask {
    void start();

    void pause();

    void cancel();

    /**
     * The request also carries the download's live state in info.
     */
    DownloadRequest getRequest();
}
