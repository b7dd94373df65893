/*
 * Declares the download service calls as the code behind the binder takes them. They have the same
 * names and parameters as DownloadAidlService but use local callback types, ListenerType instead
 * of an int, and DownloadTask instead of DownloadAidlTask, and they throw no RemoteException.
 * AidlConverter has a conversion for each callback type that differs, and
 * DownloadUtils.toListenerType handles the int type. Three binder calls have no counterpart here:
 * cancelTask, updateProcessState and getProcessStatus.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.constants.ListenerType;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadListener;
import com.ss.android.socialbase.downloader.depend.NotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.NotificationEventListener;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

/** The download service's calls in their local form (what the binder stub hands on). */
public interface DownloadProxy {
    int getDownloadId(String url, String savePath);

    int getStatus(int id);

    DownloadInfo findDownloadInfo(String url, String savePath);

    List<DownloadInfo> getDownloadInfoList(String url);

    List<DownloadInfo> getFailedDownloadInfos(String mimeType);

    List<DownloadInfo> getSuccessDownloadInfos(String mimeType);

    List<DownloadInfo> getDownloadingDownloadInfos(String mimeType);

    List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType);

    boolean updateDownloadInfo(DownloadInfo info);

    boolean saveDownloadInfo(DownloadInfo info);

    void removeNotificationEventListener(int id);

    boolean canShowNotification(int id);

    boolean isDownloading(int id);

    DownloadInfo getDownloadInfo(int id);

    /**
     * When the int comes through DownloadUtils.toListenerType, 0 gives MAIN, 2 gives NOTIFICATION,
     * and any value outside 0 to 2, such as 5, gives MAIN.
     */
    void removeDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag);

    void addDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag);

    void setDownloadListener(int id, int listenerKey, DownloadListener listener, ListenerType type, boolean flag, boolean extraFlag);

    void clearNotification(int id);

    boolean removeDownloadInfo(int id);

    void resetDownloadData(int id);

    boolean retryDelayStart(int id);

    void updateChunkCount(int id, int chunkCount);

    /**
     * DownloadInfo.setCurBytes can store this count with or without onlyForward, which rejects a
     * count not above the current one.
     */
    void setCurBytes(int id, long curBytes);

    boolean canResume(int id);

    long getCurBytes(int id);

    void startForeground(int id, Notification notification);

    void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset);

    void updateChunkBytes(int id, int chunkIndex, long offset);

    void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset);

    void syncChunks(int id, List<DownloadChunk> list);

    void updateChunks(int id, List<DownloadChunk> list);

    void stopForeground(boolean removeNotification);

    boolean isServiceAlive();

    boolean isCacheReady();

    void startService();

    boolean isServiceForeground();

    void cancelAll(List<String> mimeTypes);

    void setProcessCallback(ProcessCallback callback);

    void pauseAll();

    void pause(int id);

    void tryDownload(DownloadTask task);

    void clearDownloadData(int id, boolean deleteFile);

    void cancel(int id, boolean deleteFile);

    void restart(int id);

    void resume(int id);

    /**
     * Returns the local form. If the result is a bridge from AidlConverter, converting it back to
     * binder form gives the original object, not a second wrapper.
     */
    NotificationEventListener getNotificationEventListener(int id);

    NotificationClickCallback getNotificationClickCallback(int id);

    DownloadDepend getDownloadDepend(int id);

    void setNotificationEventListener(int id, NotificationEventListener listener);

    void addChunk(DownloadChunk chunk);

    List<DownloadChunk> getDownloadChunks(int id);

    void restartAll(List<String> mimeTypes);
}
