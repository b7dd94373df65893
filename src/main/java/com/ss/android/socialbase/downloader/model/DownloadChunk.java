package com.ss.android.socialbase.downloader.model;

import java.util.List;

/** One byte range of a download; a host chunk is split into sub-chunks, which it holds. */
public class DownloadChunk {
    private final int id;
    private final int chunkIndex;
    /**
     * Null means a plain chunk; an empty list still makes a host chunk.
     */
    private final List<DownloadChunk> subChunks;
    /**
     * Starts at the start offset, which is not kept once this changes.
     */
    private long currentOffset;

    /** A chunk of download {@code id}; a non-null {@code subChunks} makes it a host chunk. */
    public DownloadChunk(int id, int chunkIndex, long startOffset, List<DownloadChunk> subChunks) {
        this.id = id;
        this.chunkIndex = chunkIndex;
        this.currentOffset = startOffset;
        // Keeps the caller's list itself, so later changes to it show here.
        this.subChunks = subChunks;
    }

    public int getId() {
        return id;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public boolean isHostChunk() {
        return subChunks != null;
    }

    public List<DownloadChunk> getSubChunks() {
        return subChunks;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        // Any value is taken; there is no range check.
        this.currentOffset = currentOffset;
    }
}
