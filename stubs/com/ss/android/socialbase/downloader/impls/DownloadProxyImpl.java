// Stand-in for the download engine behind the download service's binder: a real multi-chunk
// engine would outgrow all of its callers, so this one downloads nothing. It keeps the tasks and
// their state in a SparseDownloadCache and answers the binder's calls from it.
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.ListenerType;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadListener;
import com.ss.android.socialbase.downloader.depend.NotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.NotificationEventListener;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadProxy;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup and state change goes to one cache keyed by the id that DownloadHashGenerator makes
 * from url and save path, so pause, cancel, resume and restart only rewrite cached entries.
 */
public class DownloadProxyImpl implements DownloadProxy {
    private final SparseDownloadCache cache = new SparseDownloadCache();
    private final SparseArray<DownloadTask> tasks = new SparseArray<>();
    private final SparseArray<NotificationEventListener> notificationListeners = new SparseArray<>();
    private boolean alive;
    private boolean foreground;

    public DownloadProxyImpl(boolean independentProcess) {
    }

    public int getDownloadId(String url, String savePath) {
        return new DownloadHashGenerator().generate(url, savePath);
    }

    public int getStatus(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        return info == null ? 0 : info.getStatus();
    }

    public DownloadInfo findDownloadInfo(String url, String savePath) {
        return cache.getDownloadInfo(getDownloadId(url, savePath));
    }

    public List<DownloadInfo> getDownloadInfoList(String url) {
        return cache.getDownloadInfoList(url);
    }

    public List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        return cache.getFailedDownloadInfos(mimeType);
    }

    public List<DownloadInfo> getSuccessDownloadInfos(String mimeType) {
        return cache.getSuccessDownloadInfos(mimeType);
    }

    public List<DownloadInfo> getDownloadingDownloadInfos(String mimeType) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : all()) {
            if (mimeType != null && mimeType.equals(info.getMimeType()) && DownloadStatus.isDownloading(info.getStatus())) {
                result.add(info);
            }
        }
        return result;
    }

    public List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) {
        return cache.getUnCompletedDownloadInfos(mimeType);
    }

    public boolean updateDownloadInfo(DownloadInfo info) {
        return cache.updateDownloadInfo(info);
    }

    public boolean saveDownloadInfo(DownloadInfo info) {
        cache.saveDownloadInfo(info);
        return info != null;
    }

    public void removeNotificationEventListener(int id) {
        notificationListeners.remove(id);
    }

    public boolean canShowNotification(int id) {
        return cache.getDownloadInfo(id) != null;
    }

    public boolean isDownloading(int id) {
        return DownloadStatus.isDownloading(getStatus(id));
    }

    public DownloadInfo getDownloadInfo(int id) {
        return cache.getDownloadInfo(id);
    }

    /** Nothing is downloaded, so no listener or process callback is ever called; none is kept. */
    public void removeDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag) {
    }

    public void addDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag) {
    }

    public void setDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag, boolean extraFlag) {
    }

    /**
     * Empty here, while the library removes the download's notification.
     */
    public void clearNotification(int id) {
    }

    public boolean removeDownloadInfo(int id) {
        tasks.remove(id);
        return cache.removeDownloadInfo(id);
    }

    public void resetDownloadData(int id) {
        cache.removeChunks(id);
        DownloadInfo info = cache.getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(0, false);
            info.setStatus(0);
        }
    }

    public boolean retryDelayStart(int id) {
        return getStatus(id) == -7 && cache.updatePrepare(id) != null;
    }

    public void updateChunkCount(int id, int chunkCount) {
        cache.updateChunkCount(id, chunkCount);
    }

    public void setCurBytes(int id, long value) {
        DownloadInfo info = cache.getDownloadInfo(id);
        if (info != null) {
            info.setCurBytes(value, false);
        }
    }

    public boolean canResume(int id) {
        int status = getStatus(id);
        return status == -2 || DownloadStatus.isFailedStatus(status);
    }

    public long getCurBytes(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        return info == null ? 0 : info.getCurBytes();
    }

    /**
     * Only flips the flag that isServiceForeground reads and drops the notification, whereas the
     * real service is put in the foreground with it.
     */
    public void startForeground(int id, Notification notification) {
        foreground = true;
    }

    public void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset) {
        cache.updateSubChunkBytes(id, chunkIndex, hostChunkIndex, offset);
    }

    public void updateChunkBytes(int id, int chunkIndex, long offset) {
        cache.updateChunkBytes(id, chunkIndex, offset);
    }

    public void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset) {
        cache.updateSubChunkIndex(id, chunkIndex, hostChunkIndex, offset);
    }

    public void syncChunks(int id, List<DownloadChunk> list) {
        cache.syncChunks(id, list);
    }

    public void updateChunks(int id, List<DownloadChunk> list) {
        cache.updateChunks(id, list);
    }

    public void stopForeground(boolean removeNotification) {
        foreground = false;
    }

    public boolean isServiceAlive() {
        return alive;
    }

    public boolean isCacheReady() {
        return cache.isReady();
    }

    /**
     * Sets a flag and starts nothing, unlike the library, which starts the download service.
     */
    public void startService() {
        alive = true;
    }

    public boolean isServiceForeground() {
        return foreground;
    }

    public void cancelAll(List<String> mimeTypes) {
        for (DownloadInfo info : byMimeTypes(mimeTypes)) {
            cancel(info.getId(), false);
        }
    }

    public void setProcessCallback(ProcessCallback callback) {
    }

    public void pauseAll() {
        for (DownloadInfo info : all()) {
            if (DownloadStatus.isDownloading(info.getStatus())) {
                pause(info.getId());
            }
        }
    }

    public void pause(int id) {
        cache.updatePause(id, getCurBytes(id));
    }

    /** Takes the task in and marks it prepared; nothing is fetched. */
    public void tryDownload(DownloadTask task) {
        if (task == null || task.getDownloadInfo() == null) {
            return;
        }
        int id = task.getDownloadInfo().getId();
        tasks.put(id, task);
        cache.updateDownloadInfo(task.getDownloadInfo());
        cache.updatePrepare(id);
    }

    /**
     * deleteFile is ignored: no file is removed, only the task and the cache entries for the id.
     */
    public void clearDownloadData(int id, boolean deleteFile) {
        tasks.remove(id);
        cache.removeAll(id);
    }

    /**
     * Only rewrites the cached status when an entry exists; deleteFile is ignored and no running
     * task is stopped or removed, unlike the library's cancel.
     */
    public void cancel(int id, boolean deleteFile) {
        DownloadInfo info = cache.getDownloadInfo(id);
        if (info != null) {
            info.setStatus(-4);
        }
    }

    public void restart(int id) {
        resetDownloadData(id);
        cache.updatePrepare(id);
    }

    public void resume(int id) {
        if (canResume(id) || getStatus(id) == -4) {
            cache.updatePrepare(id);
        }
    }

    public NotificationEventListener getNotificationEventListener(int id) {
        return notificationListeners.get(id);
    }

    /** This stand-in keeps no notification click callbacks. */
    public NotificationClickCallback getNotificationClickCallback(int id) {
        return null;
    }

    public DownloadDepend getDownloadDepend(int id) {
        DownloadTask task = tasks.get(id);
        return task == null ? null : task.getDepend();
    }

    public void setNotificationEventListener(int id, NotificationEventListener listener) {
        notificationListeners.put(id, listener);
    }

    public void addChunk(DownloadChunk chunk) {
        cache.addChunk(chunk);
    }

    public List<DownloadChunk> getDownloadChunks(int id) {
        return cache.getDownloadChunks(id);
    }

    public void restartAll(List<String> mimeTypes) {
        for (DownloadInfo info : byMimeTypes(mimeTypes)) {
            restart(info.getId());
        }
    }

    private List<DownloadInfo> all() {
        List<DownloadInfo> result = new ArrayList<>();
        SparseArray<DownloadInfo> map = cache.getInfoMap();
        synchronized (map) {
            for (int i = 0; i < map.size(); i++) {
                result.add(map.valueAt(i));
            }
        }
        return result;
    }

    private List<DownloadInfo> byMimeTypes(List<String> mimeTypes) {
        List<DownloadInfo> result = new ArrayList<>();
        if (mimeTypes != null) {
            for (String mimeType : mimeTypes) {
                List<DownloadInfo> list = cache.getUnCompletedDownloadInfos(mimeType);
                if (list != null) {
                    result.addAll(list);
                }
                list = getDownloadingDownloadInfos(mimeType);
                result.addAll(list);
            }
        }
        return result;
    }
}
