package com.ixtavio.cmn.func.download.model;

/**
 * State of one download as the status listener sees it: status (101 created, 102 running, 103
 * paused, 104 cancelled, 105 complete, 106 failed), sizes in bytes, percent and the failure.
 */
public final class DownloadInfo {
    /**
     * All fields are volatile, so worker writes are seen by readers without locking. Each field is
     * set on its own, so a reader may see a new downloadedSize with an old progress.
     */
    private volatile int status = 101;
    private volatile long downloadedSize;
    private volatile long totalSize;
    private volatile int progress;
    private volatile DownloadException exception;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadException getException() {
        return exception;
    }

    public void setException(DownloadException exception) {
        this.exception = exception;
    }

    /** Nothing reads it back: onConnected hands the flag to the choice of parts itself. */
    public void setAcceptRanges(boolean acceptRanges) {
    }
}
