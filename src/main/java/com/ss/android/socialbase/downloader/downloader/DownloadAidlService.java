/*
 * Declares every download service call in the form that crosses a binder: callbacks travel as the
 * Aidl interfaces, a listener's kind as an int, and a request as a DownloadAidlTask. The nested
 * Stub is the base a service extends; it attaches itself under its descriptor, so asInterface on
 * its binder yields the service object directly. DownloadProxy declares most of the same calls in
 * local form, and AidlConverter turns each callback between the two forms.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.DownloadAidlListener;
import com.ss.android.socialbase.downloader.depend.NotificationClickAidlCallback;
import com.ss.android.socialbase.downloader.depend.NotificationEventAidlListener;
import com.ss.android.socialbase.downloader.depend.ProcessAidlCallback;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/**
 * Binder interface of the download service. The service and its clients share one process, so
 * the binder is the service object itself and calls are not marshalled.
 */
public interface DownloadAidlService extends IInterface {
    int getDownloadId(String url, String savePath) throws RemoteException;

    int getStatus(int id) throws RemoteException;

    DownloadInfo findDownloadInfo(String url, String savePath) throws RemoteException;

    List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException;

    List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException;

    List<DownloadInfo> getSuccessDownloadInfos(String mimeType) throws RemoteException;

    List<DownloadInfo> getDownloadingDownloadInfos(String mimeType) throws RemoteException;

    List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) throws RemoteException;

    boolean updateDownloadInfo(DownloadInfo info) throws RemoteException;

    boolean saveDownloadInfo(DownloadInfo info) throws RemoteException;

    void removeNotificationEventListener(int id) throws RemoteException;

    boolean canShowNotification(int id) throws RemoteException;

    boolean isDownloading(int id) throws RemoteException;

    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    /**
     * type is a ListenerType ordinal. DownloadUtils.toListenerType turns it back and maps any
     * out-of-range value to MAIN, so 7 becomes MAIN and 1 becomes SUB.
     */
    void removeDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag) throws RemoteException;

    void addDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag) throws RemoteException;

    /**
     * Takes one boolean more than addDownloadListener; the same int rule for type applies.
     */
    void setDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag, boolean extraFlag) throws RemoteException;

    void clearNotification(int id) throws RemoteException;

    boolean removeDownloadInfo(int id) throws RemoteException;

    void resetDownloadData(int id) throws RemoteException;

    boolean retryDelayStart(int id) throws RemoteException;

    void updateChunkCount(int id, int chunkCount) throws RemoteException;

    void setCurBytes(int id, long curBytes) throws RemoteException;

    boolean canResume(int id) throws RemoteException;

    long getCurBytes(int id) throws RemoteException;

    void startForeground(int id, Notification notification) throws RemoteException;

    void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset) throws RemoteException;

    void updateChunkBytes(int id, int chunkIndex, long offset) throws RemoteException;

    void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset) throws RemoteException;

    void syncChunks(int id, List<DownloadChunk> list) throws RemoteException;

    void updateChunks(int id, List<DownloadChunk> list) throws RemoteException;

    void stopForeground(boolean removeNotification) throws RemoteException;

    boolean isServiceAlive() throws RemoteException;

    boolean isCacheReady() throws RemoteException;

    void startService() throws RemoteException;

    boolean isServiceForeground() throws RemoteException;

    void cancelAll(List<String> mimeTypes) throws RemoteException;

    void setProcessCallback(ProcessAidlCallback callback) throws RemoteException;

    void pauseAll() throws RemoteException;

    void pause(int id) throws RemoteException;

    void tryDownload(DownloadAidlTask task) throws RemoteException;

    void clearDownloadData(int id, boolean deleteFile) throws RemoteException;

    void cancel(int id, boolean deleteFile) throws RemoteException;

    /**
     * DownloadProxy has no cancelTask, only cancel with the same parameters.
     */
    void cancelTask(int id, boolean deleteFile) throws RemoteException;

    /**
     * DownloadProxy has neither this nor getProcessStatus. DownloadProcessDispatcher has calls of
     * the same shape, whose status reads 1 for alive, 0 for gone and -1 for never reported.
     */
    void updateProcessState(int process, boolean alive) throws RemoteException;

    int getProcessStatus(int process) throws RemoteException;

    void restart(int id) throws RemoteException;

    void resume(int id) throws RemoteException;

    /**
     * Answers in binder form. AidlConverter.toAidlNotificationEventListener wraps a local
     * listener, and it hands back the original object when given a bridge.
     */
    NotificationEventAidlListener getNotificationEventListener(int id) throws RemoteException;

    NotificationClickAidlCallback getNotificationClickCallback(int id) throws RemoteException;

    DownloadAidlDepend getDownloadDepend(int id) throws RemoteException;

    void setNotificationEventListener(int id, NotificationEventAidlListener listener) throws RemoteException;

    void addChunk(DownloadChunk chunk) throws RemoteException;

    List<DownloadChunk> getDownloadChunks(int id) throws RemoteException;

    void restartAll(List<String> mimeTypes) throws RemoteException;

    /** Local binder base: attaches itself under the descriptor so asInterface finds it. */
    abstract class Stub extends Binder implements DownloadAidlService {
        /**
         * Must match the key that asInterface queries; the constructor attaches under it.
         */
        public static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.downloader.DownloadAidlService";

        public Stub() {
            // Without this, queryLocalInterface would return null for this binder, and asInterface
            // would give null.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process, or null when the binder is not one. */
        public static DownloadAidlService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder of another process has no local interface, so the answer is null rather
            // than a proxy; callers must handle null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof DownloadAidlService ? (DownloadAidlService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // Returning itself lets the service be passed as a binder and come back as the same
            // object through asInterface.
            return this;
        }
    }
}
