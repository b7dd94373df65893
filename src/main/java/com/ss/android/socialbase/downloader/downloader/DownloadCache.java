/*
 * Declares the store of download state: DownloadInfo records keyed by id, each with a list of
 * DownloadChunk byte ranges. The update calls that take an id return a DownloadInfo and are named
 * for the stages of a download: prepare, start, connected, progress, success, failure, pause and
 * waiting to retry. The chunk calls keep per-range offsets, down to sub-chunks inside a host
 * chunk.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/** Store of download infos and their chunks, keyed by download id. */
public interface DownloadCache {
    boolean isReady();

    boolean isSynced();

    boolean updateDownloadInfo(DownloadInfo info);

    void addChunk(DownloadChunk chunk);

    void updateChunks(int id, List<DownloadChunk> list);

    void updateChunk(DownloadChunk chunk);

    void saveDownloadInfo(DownloadInfo info);

    DownloadInfo getDownloadInfo(int id);

    List<DownloadChunk> getDownloadChunks(int id);

    List<DownloadInfo> getDownloadInfoList(String url);

    DownloadInfo updateChunkCount(int id, int chunkCount);

    void syncChunks(int id, List<DownloadChunk> list);

    /**
     * Such a count can be stored with DownloadInfo.setCurBytes, whose onlyForward flag drops any
     * count not above the stored one.
     */
    DownloadInfo updateProgress(int id, long curBytes);

    DownloadInfo updateFailed(int id, long curBytes);

    DownloadInfo updateSuccess(int id, long curBytes);

    DownloadInfo updatePause(int id, long curBytes);

    DownloadInfo updateStart(int id);

    DownloadInfo updateBeforeComplete(int id);

    DownloadInfo updatePrepare(int id);

    DownloadInfo updateWaitingRetry(int id);

    /**
     * The one stage call that also takes a total size, an entity tag and a name; DownloadInfo has
     * setTotalBytes, setETag and setName for these.
     */
    DownloadInfo updateConnected(int id, long totalBytes, String eTag, String name);

    void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset);

    void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset);

    void updateChunkBytes(int id, int chunkIndex, long offset);

    void clear();

    boolean removeDownloadInfo(int id);

    void removeChunks(int id);

    boolean removeAll(int id);

    List<DownloadInfo> getFailedDownloadInfos(String mimeType);

    List<DownloadInfo> getSuccessDownloadInfos(String mimeType);

    List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType);
}
