package com.ss.android.socialbase.downloader.utils;

import android.os.Binder;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.DownloadAidlListener;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadListener;
import com.ss.android.socialbase.downloader.depend.NotificationClickAidlCallback;
import com.ss.android.socialbase.downloader.depend.NotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.NotificationEventAidlListener;
import com.ss.android.socialbase.downloader.depend.NotificationEventListener;
import com.ss.android.socialbase.downloader.depend.ProcessAidlCallback;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadTask;

/**
 * Converts between the binder forms and the local forms of the download callbacks. The binder
 * runs in one process, so a converted object is a bridge that holds the original; converting a
 * bridge back gives the original object again.
 */
public final class AidlConverter {
    private AidlConverter() {
    }

    /** Wraps an object of one form into the other, or unwraps a bridge made earlier. */
    private static Object convert(Object from) {
        // Null maps to null in both directions, so optional callbacks pass straight through.
        if (from == null) {
            return null;
        }
        // Unwrapping returns the stored peer as is, so the caller's cast needs the peer to already
        // be of the requested type. Wrapping always makes a new Bridge, so wrapping one object
        // twice gives two bridges.
        return from instanceof Bridge ? ((Bridge) from).peer : new Bridge(from);
    }

    public static DownloadListener toDownloadListener(DownloadAidlListener listener) {
        return (DownloadListener) convert(listener);
    }

    public static ProcessCallback toProcessCallback(ProcessAidlCallback callback) {
        return (ProcessCallback) convert(callback);
    }

    public static DownloadTask toDownloadTask(DownloadAidlTask task) {
        // Only the depend changes form; the DownloadInfo is handed over as the same object.
        return task == null ? null : new DownloadTask(task.getDownloadInfo(), (DownloadDepend) convert(task.getDepend()));
    }

    public static NotificationEventAidlListener toAidlNotificationEventListener(NotificationEventListener listener) {
        return (NotificationEventAidlListener) convert(listener);
    }

    public static NotificationClickAidlCallback toAidlNotificationClickCallback(NotificationClickCallback callback) {
        return (NotificationClickAidlCallback) convert(callback);
    }

    public static DownloadAidlDepend toAidlDepend(DownloadDepend depend) {
        return (DownloadAidlDepend) convert(depend);
    }

    public static NotificationEventListener toNotificationEventListener(NotificationEventAidlListener listener) {
        return (NotificationEventListener) convert(listener);
    }

    /** Stands for its peer in the other form; it is its own binder. */
    private static final class Bridge extends Binder implements DownloadListener, DownloadAidlListener,
            ProcessCallback, ProcessAidlCallback, DownloadDepend, DownloadAidlDepend, NotificationEventListener,
            NotificationEventAidlListener, NotificationClickCallback, NotificationClickAidlCallback {
        /**
         * This is never a Bridge itself, since convert unwraps a bridge instead of wrapping it
         * again.
         */
        final Object peer;

        Bridge(Object peer) {
            this.peer = peer;
        }

        @Override
        public IBinder asBinder() {
            // Bridge extends Binder, so returning itself lets it stand wherever an IBinder is
            // expected.
            return this;
        }
    }
}
