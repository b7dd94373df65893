/*
 * Keeps download records and their chunk lists in memory, keyed by download id, in two
 * SparseArrays. Records are guarded by infoMap's monitor and chunk lists by this object's monitor;
 * clear takes both, this object first. Each status update method loads the record, sets bytes and
 * a status code on the stored object in place and returns it, or returns null for an unknown id,
 * so callers see changes through the shared reference. Chunk lists are flat: updateChunks stores
 * each host chunk followed by its sub-chunks in one list, which updateChunkBytes and
 * updateSubChunkBytes later search by chunk index. isReady and isSynced always report false, and
 * updateChunk, syncChunks and updateSubChunkIndex have empty bodies.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public final class SparseDownloadCache implements DownloadCache {
    private final SparseArray<DownloadInfo> infoMap = new SparseArray<>();
    private final SparseArray<List<DownloadChunk>> segmentMap = new SparseArray<>();

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean isSynced() {
        return false;
    }

    /**
     * Returns the backing array itself, not a copy; this class reads and writes it only while
     * holding its monitor.
     */
    public final SparseArray<DownloadInfo> getInfoMap() {
        return this.infoMap;
    }

    /**
     * Also the live array; this class touches it only under this object's monitor.
     */
    public final SparseArray<List<DownloadChunk>> getSegmentMap() {
        return this.segmentMap;
    }

    /**
     * Stores or replaces the record under its id and reports whether one was already there: the
     * first put for id 7 returns false, a second put for id 7 returns true. A null record is
     * ignored and reported as true.
     */
    @Override
    public final boolean updateDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return true;
        }
        boolean exists;
        synchronized (this.infoMap) {
            if (this.infoMap.get(info.getId()) == null) {
                exists = false;
            } else {
                exists = true;
            }
            this.infoMap.put(info.getId(), info);
        }
        return exists;
    }

    /**
     * Appends to the id's list, creating it on first use; duplicates are kept, so adding the same
     * chunk twice stores it twice. The chunk must not be null.
     */
    @Override
    public final synchronized void addChunk(DownloadChunk chunk) {
        int downloadId = chunk.getId();
        List<DownloadChunk> list = this.segmentMap.get(downloadId);
        if (list == null) {
            list = new ArrayList<>();
            this.segmentMap.put(downloadId, list);
        }
        list.add(chunk);
    }

    /**
     * The old list is dropped, then each non-null chunk is added, each host chunk followed by its
     * sub-chunks; a host with two sub-chunks thus yields three entries. A null list leaves the
     * stored chunks untouched.
     */
    @Override
    public final void updateChunks(int id, List<DownloadChunk> list) {
        if (list != null) {
            removeChunks(id);
            for (DownloadChunk chunk : list) {
                if (chunk != null) {
                    addChunk(chunk);
                    if (chunk.isHostChunk()) {
                        for (DownloadChunk subChunk : chunk.getSubChunks()) {
                            addChunk(subChunk);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void updateChunk(DownloadChunk chunk) {
    }

    /**
     * Save and update share one path, so saving an existing id replaces its record.
     */
    @Override
    public final void saveDownloadInfo(DownloadInfo info) {
        updateDownloadInfo(info);
    }

    /**
     * Any exception from the lookup is printed and turned into null, the same answer as for an
     * unknown id.
     */
    @Override
    public final DownloadInfo getDownloadInfo(int id) {
        DownloadInfo info;
        synchronized (this.infoMap) {
            try {
                info = this.infoMap.get(id);
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    @Override
    public final List<DownloadChunk> getDownloadChunks(int id) {
        // Returns the live list, or null when the id has no chunks; this class walks it only under
        // this object's monitor.
        return this.segmentMap.get(id);
    }

    /**
     * Keeps records whose url equals the argument exactly; a null url gives an empty list, never
     * null. If the scan throws, the exception is printed and the matches found so far are
     * returned.
     */
    @Override
    public final List<DownloadInfo> getDownloadInfoList(String url) {
        List<DownloadInfo> result = new ArrayList<>();
        synchronized (this.infoMap) {
            try {
                int size = this.infoMap.size();
                for (int i = 0; i < size; i++) {
                    DownloadInfo info = this.infoMap.valueAt(i);
                    if (url != null && url.equals(info.getUrl())) {
                        result.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Changes the stored object in place without taking a lock and returns it, or null for an
     * unknown id; the update methods below follow the same pattern.
     */
    @Override
    public final DownloadInfo updateChunkCount(int id, int chunkCount) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setChunkCount(chunkCount);
        }
        return info;
    }

    @Override
    public final void syncChunks(int id, List<DownloadChunk> list) {
    }

    /**
     * Moves a record to 4 unless it holds -3 (written by updateSuccess), -2 (written by
     * updatePause), -4 or a status DownloadStatus.isFailedStatus accepts: a record at 3 becomes 4,
     * while a paused record keeps -2 and only its bytes change.
     */
    @Override
    public final DownloadInfo updateProgress(int id, long curBytes) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            if (!(info.getStatus() == -3 || info.getStatus() == -2 || DownloadStatus.isFailedStatus(info.getStatus()) || info.getStatus() == -4)) {
                info.setStatus(4);
            }
        }
        return info;
    }

    /**
     * Also clears the first-download flag, as updateSuccess and updateBeforeComplete do.
     */
    @Override
    public final DownloadInfo updateFailed(int id, long curBytes) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            info.setStatus(DownloadStatus.FAILED);
            info.setFirstDownload(false);
        }
        return info;
    }

    /**
     * -3 is the value getSuccessDownloadInfos selects on.
     */
    @Override
    public final DownloadInfo updateSuccess(int id, long curBytes) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            info.setStatus(-3);
            info.setFirstDownload(false);
            info.markCompleted();
        }
        return info;
    }

    @Override
    public final DownloadInfo updatePause(int id, long curBytes) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            info.setStatus(-2);
        }
        return info;
    }

    @Override
    public final DownloadInfo updateStart(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    @Override
    public final DownloadInfo updateBeforeComplete(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setStatus(5);
            info.setFirstDownload(false);
        }
        return info;
    }

    @Override
    public final DownloadInfo updatePrepare(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public final DownloadInfo updateWaitingRetry(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setStatus(-7);
        }
        return info;
    }

    /**
     * Total bytes and eTag are always overwritten, but the name passed in is used only when none
     * is stored yet, so an existing name wins.
     */
    @Override
    public final DownloadInfo updateConnected(int id, long totalBytes, String eTag, String name) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setTotalBytes(totalBytes);
            info.setETag(eTag);
            if (TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(name)) {
                info.setName(name);
            }
            info.setStatus(3);
        }
        return info;
    }

    @Override
    public final void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset) {
    }

    /**
     * Finds the host chunk with index hostChunkIndex, then its sub-chunk with index chunkIndex,
     * and sets that offset. The search ends at the first matching host even when no sub-chunk
     * matches. Example: host 0 holding sub-chunks 1 and 2, called with hostChunkIndex 0 and
     * chunkIndex 2, updates sub-chunk 2.
     */
    @Override
    public final synchronized void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset) {
        List<DownloadChunk> chunks = getDownloadChunks(id);
        if (chunks != null) {
            for (DownloadChunk chunk : chunks) {
                // Only host chunks carry sub-chunks.
                if (chunk != null && chunk.getChunkIndex() == hostChunkIndex && chunk.isHostChunk()) {
                    if (chunk.getSubChunks() != null) {
                        for (DownloadChunk subChunk : chunk.getSubChunks()) {
                            if (subChunk != null && subChunk.getChunkIndex() == chunkIndex) {
                                subChunk.setCurrentOffset(offset);
                                break;
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sets the offset on the first chunk in list order whose index matches; since updateChunks
     * stores a host before its sub-chunks, a host and a sub-chunk sharing an index resolve to the
     * host.
     */
    @Override
    public final synchronized void updateChunkBytes(int id, int chunkIndex, long offset) {
        List<DownloadChunk> chunks = getDownloadChunks(id);
        if (chunks != null) {
            for (DownloadChunk chunk : chunks) {
                if (chunk != null && chunk.getChunkIndex() == chunkIndex) {
                    chunk.setCurrentOffset(offset);
                    return;
                }
            }
        }
    }

    @Override
    public final synchronized void clear() {
        // segmentMap is cleared under this object's monitor, as addChunk and removeChunks take it.
        synchronized (this.infoMap) {
            this.infoMap.clear();
            this.segmentMap.clear();
        }
    }

    /**
     * Leaves the id's chunks in place; removeAll removes both.
     */
    @Override
    public final boolean removeDownloadInfo(int id) {
        synchronized (this.infoMap) {
            this.infoMap.remove(id);
        }
        return true;
    }

    @Override
    public final synchronized void removeChunks(int id) {
        this.segmentMap.remove(id);
    }

    /**
     * The two removals each take their own lock, one after the other.
     */
    @Override
    public final boolean removeAll(int id) {
        removeDownloadInfo(id);
        removeChunks(id);
        return true;
    }

    /**
     * An empty or null mime type and an empty cache both give null rather than an empty list;
     * otherwise the list holds every record whose mime type equals the argument and whose status
     * DownloadStatus.isFailedStatus accepts, possibly none.
     */
    @Override
    public final List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        synchronized (this.infoMap) {
            if (this.infoMap.size() == 0) {
                return null;
            }
            int keyAt;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < this.infoMap.size(); i++) {
                keyAt = this.infoMap.keyAt(i);
                DownloadInfo info = this.infoMap.get(keyAt);
                if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType)
                        && DownloadStatus.isFailedStatus(info.getStatus())) {
                    result.add(info);
                }
            }
            return result;
        }
    }

    /**
     * Same null rules as getFailedDownloadInfos, selecting only status -3, the value updateSuccess
     * writes.
     */
    @Override
    public final List<DownloadInfo> getSuccessDownloadInfos(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        synchronized (this.infoMap) {
            if (this.infoMap.size() == 0) {
                return null;
            }
            int keyAt;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < this.infoMap.size(); i++) {
                keyAt = this.infoMap.keyAt(i);
                DownloadInfo info = this.infoMap.get(keyAt);
                if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType) && info.getStatus() == -3) {
                    result.add(info);
                }
            }
            return result;
        }
    }

    /**
     * Same null rules again; a record at 4 (set by updateProgress) or -3 (set by updateSuccess) is
     * left out.
     */
    @Override
    public final List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        synchronized (this.infoMap) {
            if (this.infoMap.size() == 0) {
                return null;
            }
            int keyAt;
            List<DownloadInfo> result = new ArrayList<>();
            for (int i = 0; i < this.infoMap.size(); i++) {
                keyAt = this.infoMap.keyAt(i);
                DownloadInfo info = this.infoMap.get(keyAt);
                if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType)) {
                    int status = info.getStatus();
                    // Statuses -1, -2, -7, -4 and -5 count as uncompleted.
                    if (status == DownloadStatus.FAILED || status == -2 || status == -7 || status == -4 || status == -5) {
                        result.add(info);
                    }
                }
            }
            return result;
        }
    }
}
