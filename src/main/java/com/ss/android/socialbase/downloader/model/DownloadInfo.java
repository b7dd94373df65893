/*
 * Holds the mutable state of one download. Id, url and mime type are fixed at construction, and
 * the rest change through setters. The downloaded byte count moves in two ways: setCurBytes can
 * refuse to go backwards, and markCompleted raises it to the total.
 */
package com.ss.android.socialbase.downloader.model;

/** State of one download: its id, source, name, mime type, status and byte counts. */
public class DownloadInfo {
    private final int id;
    private final String url;
    private final String mimeType;
    private String name;
    private int status;
    private int chunkCount;
    private long curBytes;
    private long totalBytes;
    private String eTag;
    /**
     * Starts true; only setFirstDownload changes it.
     */
    private boolean firstDownload = true;
    /**
     * Starts false and has no setter; only markCompleted sets it, and nothing here clears it.
     */
    private boolean completed;

    public DownloadInfo(int id, String url, String name, String mimeType) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public long getCurBytes() {
        return curBytes;
    }

    /** Stores the downloaded byte count; with onlyForward set a smaller count is ignored. */
    public void setCurBytes(long curBytes, boolean onlyForward) {
        // Example: with 500 stored, setCurBytes(300, true) keeps 500, setCurBytes(300, false)
        // stores 300, and an equal count with onlyForward changes nothing.
        if (!onlyForward || curBytes > this.curBytes) {
            this.curBytes = curBytes;
        }
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setFirstDownload(boolean firstDownload) {
        this.firstDownload = firstDownload;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Marks the download finished: all bytes are there. */
    public void markCompleted() {
        completed = true;
        // Only a positive total is copied. With totalBytes still 0, as before setTotalBytes,
        // curBytes keeps its last value while completed turns true.
        if (totalBytes > 0) {
            curBytes = totalBytes;
        }
    }
}
