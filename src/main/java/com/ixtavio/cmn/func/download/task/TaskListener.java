package com.ixtavio.cmn.func.download.task;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * Hears the end of a download task.
 */
public interface TaskListener {
    void onTaskCompleted(DownloadRequest request);

    /**
     * Called when the task fails. networkFailure is true when the failure came from the network
     * (no network, mobile network not allowed, connection or transfer errors) and false otherwise
     * (redirects, space, lock, length, verification, time-out).
     */
    void onTaskResult(DownloadRequest request, boolean networkFailure);
}
