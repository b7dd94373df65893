package com.ixtavio.cmn.func.download.model;

/**
 * One block of a download: the inclusive byte range [startPos, endPos] and the bytes of it done.
 */
public final class DownloadProgress {
    private final int threadId;
    private final String url;
    private final long startPos;
    /**
     * Inclusive: the block [0, 99] holds 100 bytes. -1 means the end is not known.
     */
    private final long endPos;
    /**
     * Volatile, so an update on one thread is seen by readers on others.
     */
    private volatile long downloadedLength;

    public DownloadProgress(int threadId, String url, long startPos, long endPos) {
        this.threadId = threadId;
        this.url = url;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    /** The whole body in one stream, from byte 0; the end is not known. */
    public DownloadProgress(String url) {
        this(0, url, 0L, -1L);
    }

    /** A block read back from the .pos record. */
    public DownloadProgress(long startPos, long downloadedLength, long endPos) {
        // Thread id 0 and no URL: the record keeps only the byte positions.
        this(0, null, startPos, endPos);
        this.downloadedLength = downloadedLength;
    }

    public int getThreadId() {
        return threadId;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    @Override
    public String toString() {
        return "DownloadProgress{threadId=" + threadId + ", url=" + url + ", startPos=" + startPos + ", endPos="
                + endPos + ", downloadedLength=" + downloadedLength + '}';
    }
}
