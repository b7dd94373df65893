package com.ixtavio.cmn.func.download.runnable;

import com.ixtavio.cmn.func.download.model.DownloadException;

/**
 * A download worker for one block (or the whole body), which can be paused or cancelled.
 */
public interface DownloadRunnable extends Runnable {
    void cancel();

    void pause();

    boolean isRunning();

    boolean isFinished();

    long getStartPos();

    long getEndPos();

    /** Bytes of this block done, counting those done before a resume. */
    long getDownloadedBytes();

    /**
     * finished is the total of bytes done so far, not the bytes since the last call.
     */
    interface RunnableListener {
        void onDownloadProgress(long finished);

        void onDownloadCompleted();

        void onDownloadFailed(DownloadException e);
    }
}
