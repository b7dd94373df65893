package com.ixtavio.cmn.func.download.task;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * Hears the end of a download task.
 */
public interface TaskListener {
    /**
     * The final state of the download can be read from request.info.
     */
    void onTaskCompleted(DownloadRequest request);

    /**
     * Called when the task fails. networkFailure is true for every probe failure but too many
     * redirects (no network, mobile network not allowed, no response, bad status, empty redirect,
     * zero length) and for the parts' errors (a single stream failing its check among them); false
     * for too many redirects, no space, a lock held elsewhere or failing, a joined file failing its
     * check and the time-out.
     */
    void onTaskResult(DownloadRequest request, boolean networkFailure);
}
