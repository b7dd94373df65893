/*
 * Serves the download service's remote interface by forwarding each incoming Binder call to one
 * DownloadProxyImpl held for the life of the stub. AIDL-typed arguments (listeners, callbacks,
 * tasks) are converted to local types by AidlConverter before forwarding. Listener, click-callback
 * and depend objects returned by the proxy are converted back so they can cross the process
 * boundary, and integer listener types are mapped through DownloadUtils.toListenerType. Process
 * liveness calls skip the proxy and go to the DownloadProcessDispatcher singleton. When no proxy
 * is present, queries answer 0, false or null and commands do nothing; this class takes no locks,
 * so concurrent Binder calls are left to the proxy and the dispatcher.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.DownloadAidlListener;
import com.ss.android.socialbase.downloader.depend.NotificationClickAidlCallback;
import com.ss.android.socialbase.downloader.depend.NotificationEventAidlListener;
import com.ss.android.socialbase.downloader.depend.ProcessAidlCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadAidlService;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadProxy;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.AidlConverter;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

public class DownloadServiceStub extends DownloadAidlService.Stub {
    private static final String TAG = "m";
    /**
     * Created once per stub with the flag true; every forwarded call below reaches this same
     * instance.
     */
    private final DownloadProxy delegate = new DownloadProxyImpl(true);

    /**
     * Looks up the id the proxy gives a url and save-path pair, so a caller in another process can
     * name the same download by id in the later calls.
     */
    @Override
    public final int getDownloadId(String url, String savePath) throws RemoteException {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.getDownloadId(url, savePath);
    }

    /**
     * The status int is returned as the proxy reports it, with no mapping, so both sides of the
     * Binder call read the same status codes.
     */
    @Override
    public final int getStatus(int id) throws RemoteException {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.getStatus(id);
    }

    /**
     * The record is returned across the process boundary, which AIDL allows only for Parcelable
     * types such as DownloadInfo.
     */
    @Override
    public final DownloadInfo findDownloadInfo(String url, String savePath) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.findDownloadInfo(url, savePath);
    }

    /**
     * Null comes back only when there is no proxy, so a remote caller must tell null apart from an
     * empty list.
     */
    @Override
    public final List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getDownloadInfoList(url);
    }

    /**
     * The four mime-type queries here forward the filter string unchanged and differ only in which
     * status group the proxy selects: failed, successful, downloading or uncompleted.
     */
    @Override
    public final List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getFailedDownloadInfos(mimeType);
    }

    @Override
    public final List<DownloadInfo> getSuccessDownloadInfos(String mimeType) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getSuccessDownloadInfos(mimeType);
    }

    @Override
    public final List<DownloadInfo> getDownloadingDownloadInfos(String mimeType) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getDownloadingDownloadInfos(mimeType);
    }

    @Override
    public final List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getUnCompletedDownloadInfos(mimeType);
    }

    /**
     * The boolean is whatever the proxy reports; false also covers the case with no proxy.
     */
    @Override
    public final boolean updateDownloadInfo(DownloadInfo info) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.updateDownloadInfo(info);
    }

    /**
     * Save forwards to a separate proxy method from update, so any difference between storing a
     * new record and changing an old one lives in the proxy.
     */
    @Override
    public final boolean saveDownloadInfo(DownloadInfo info) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.saveDownloadInfo(info);
    }

    /**
     * Detaches the listener that setNotificationEventListener registered for this id.
     */
    @Override
    public final void removeNotificationEventListener(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.removeNotificationEventListener(id);
        }
    }

    /**
     * Answers from the proxy, with false when there is no proxy to ask.
     */
    @Override
    public final boolean canShowNotification(int id) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.canShowNotification(id);
    }

    @Override
    public final boolean isDownloading(int id) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isDownloading(id);
    }

    @Override
    public final DownloadInfo getDownloadInfo(int id) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getDownloadInfo(id);
    }

    @Override
    public final void removeDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.removeDownloadListener(id, listenerKey, AidlConverter.toDownloadListener(listener), DownloadUtils.toListenerType(type), flag);
        }
    }

    /**
     * Same conversions as removeDownloadListener, so a listener added here is described to the
     * proxy in the same form as one removed there.
     */
    @Override
    public final void addDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.addDownloadListener(id, listenerKey, AidlConverter.toDownloadListener(listener), DownloadUtils.toListenerType(type), flag);
        }
    }

    /**
     * Like addDownloadListener but with a second flag, which goes to the proxy as given.
     */
    @Override
    public final void setDownloadListener(int id, int listenerKey, DownloadAidlListener listener, int type, boolean flag, boolean extraFlag) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setDownloadListener(id, listenerKey, AidlConverter.toDownloadListener(listener), DownloadUtils.toListenerType(type), flag, extraFlag);
        }
    }

    @Override
    public final void clearNotification(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.clearNotification(id);
        }
    }

    /**
     * The result is the proxy's answer for the removal, or false when there is no proxy.
     */
    @Override
    public final boolean removeDownloadInfo(int id) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.removeDownloadInfo(id);
    }

    @Override
    public final void resetDownloadData(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.resetDownloadData(id);
        }
    }

    /**
     * Reports whether the proxy accepted a delayed retry start for the id.
     */
    @Override
    public final boolean retryDelayStart(int id) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.retryDelayStart(id);
    }

    /**
     * The chunk update calls that follow forward ids, indexes and offsets unchanged; in the
     * sub-chunk calls hostChunkIndex names the parent chunk and chunkIndex the sub-chunk inside
     * it.
     */
    @Override
    public final void updateChunkCount(int id, int chunkCount) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateChunkCount(id, chunkCount);
        }
    }

    /**
     * Byte counts travel as long in both directions, so sizes above the int range survive the
     * Binder call.
     */
    @Override
    public final void setCurBytes(int id, long curBytes) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setCurBytes(id, curBytes);
        }
    }

    @Override
    public final boolean canResume(int id) throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.canResume(id);
    }

    @Override
    public final long getCurBytes(int id) throws RemoteException {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.getCurBytes(id);
    }

    /**
     * The Notification is Parcelable, so it reaches the proxy as a full object together with the
     * id it belongs to.
     */
    @Override
    public final void startForeground(int id, Notification notification) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.startForeground(id, notification);
        }
    }

    @Override
    public final void updateSubChunkBytes(int id, int chunkIndex, int hostChunkIndex, long offset) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateSubChunkBytes(id, chunkIndex, hostChunkIndex, offset);
        }
    }

    @Override
    public final void updateChunkBytes(int id, int chunkIndex, long offset) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateChunkBytes(id, chunkIndex, offset);
        }
    }

    @Override
    public final void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int offset) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateSubChunkIndex(id, chunkIndex, hostChunkIndex, offset);
        }
    }

    /**
     * syncChunks and updateChunks both hand over a whole chunk list for one id; what each does
     * with the list is decided by the proxy.
     */
    @Override
    public final void syncChunks(int id, List<DownloadChunk> list) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.syncChunks(id, list);
        }
    }

    @Override
    public final void updateChunks(int id, List<DownloadChunk> list) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateChunks(id, list);
        }
    }

    /**
     * The flag is passed through unchanged to the proxy's stopForeground.
     */
    @Override
    public final void stopForeground(boolean removeNotification) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.stopForeground(removeNotification);
        }
    }

    /**
     * The alive, cache-ready and foreground queries are answered by the proxy, each false when
     * there is no proxy.
     */
    @Override
    public final boolean isServiceAlive() throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isServiceAlive();
    }

    @Override
    public final boolean isCacheReady() throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isCacheReady();
    }

    @Override
    public final void startService() throws RemoteException {
        if (this.delegate != null) {
            this.delegate.startService();
        }
    }

    @Override
    public final boolean isServiceForeground() throws RemoteException {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isServiceForeground();
    }

    /**
     * Bulk calls take a list of mime types and leave the choice of matching downloads to the
     * proxy.
     */
    @Override
    public final void cancelAll(List<String> mimeTypes) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.cancelAll(mimeTypes);
        }
    }

    /**
     * The AIDL callback is converted with AidlConverter.toProcessCallback so the proxy can call it
     * like a local object.
     */
    @Override
    public final void setProcessCallback(ProcessAidlCallback callback) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setProcessCallback(AidlConverter.toProcessCallback(callback));
        }
    }

    @Override
    public final void pauseAll() throws RemoteException {
        if (this.delegate != null) {
            this.delegate.pauseAll();
        }
    }

    @Override
    public final void pause(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.pause(id);
        }
    }

    /**
     * The AIDL task is converted into a local download task before the proxy tries to start it.
     */
    @Override
    public final void tryDownload(DownloadAidlTask task) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.tryDownload(AidlConverter.toDownloadTask(task));
        }
    }

    /**
     * The id and deleteFile flag pass through unchanged.
     */
    @Override
    public final void clearDownloadData(int id, boolean deleteFile) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.clearDownloadData(id, deleteFile);
        }
    }

    @Override
    public final void cancel(int id, boolean deleteFile) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.cancel(id, deleteFile);
        }
    }

    @Override
    public final void cancelTask(int id, boolean deleteFile) throws RemoteException {
        if (this.delegate != null) {
            // Does the same as cancel(id, deleteFile).
            this.delegate.cancel(id, deleteFile);
        }
    }

    /**
     * Process state bypasses the proxy and goes straight to the DownloadProcessDispatcher
     * singleton, so this call and getProcessStatus have no no-proxy fallback.
     */
    @Override
    public final void updateProcessState(int process, boolean alive) throws RemoteException {
        DownloadProcessDispatcher.getInstance().updateProcessState(process, alive);
    }

    @Override
    public final int getProcessStatus(int process) throws RemoteException {
        return DownloadProcessDispatcher.getInstance().getProcessStatus(process);
    }

    /**
     * restart and resume forward only the id; which state a download must be in for them to act is
     * decided by the proxy.
     */
    @Override
    public final void restart(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.restart(id);
        }
    }

    @Override
    public final void resume(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.resume(id);
        }
    }

    /**
     * The getters here convert the proxy's local listener, click callback or depend object into
     * its AIDL form so it can be returned across processes.
     */
    @Override
    public final NotificationEventAidlListener getNotificationEventListener(int id) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return AidlConverter.toAidlNotificationEventListener(this.delegate.getNotificationEventListener(id));
    }

    @Override
    public final NotificationClickAidlCallback getNotificationClickCallback(int id) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return AidlConverter.toAidlNotificationClickCallback(this.delegate.getNotificationClickCallback(id));
    }

    @Override
    public final DownloadAidlDepend getDownloadDepend(int id) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return AidlConverter.toAidlDepend(this.delegate.getDownloadDepend(id));
    }

    /**
     * The remote listener is converted to a local one before the proxy stores it;
     * getNotificationEventListener converts it back to AIDL form on the way out.
     */
    @Override
    public final void setNotificationEventListener(int id, NotificationEventAidlListener listener) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setNotificationEventListener(id, AidlConverter.toNotificationEventListener(listener));
        }
    }

    @Override
    public final void addChunk(DownloadChunk chunk) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.addChunk(chunk);
        }
    }

    /**
     * The proxy's chunk list is returned as is; null also comes back when there is no proxy.
     */
    @Override
    public final List<DownloadChunk> getDownloadChunks(int id) throws RemoteException {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getDownloadChunks(id);
    }

    /**
     * Mirrors cancelAll: the mime-type list passes through and the proxy picks which downloads to
     * restart.
     */
    @Override
    public final void restartAll(List<String> mimeTypes) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.restartAll(mimeTypes);
        }
    }
}
