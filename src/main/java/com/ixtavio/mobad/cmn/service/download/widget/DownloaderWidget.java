/*
 * Shows one custom notification per download id on a single shared channel. Fresh views come from
 * RemoteViewsCache on each update, and PendingIntents for the control and delete buttons are
 * attached to them. downloadIds records which ids already have intents, so an id's first show and
 * its later updates use different PendingIntent flags. cancelNotification and cancelAll clear
 * those records along with the notifications, toasts are posted to the main thread, and release
 * clears the view cache.
 */
package com.ixtavio.mobad.cmn.service.download.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.module.ui.notification.config.NotificationConfig;
import com.ixtavio.cmn.module.ui.notification.impl.DefaultNotificationWidget;
import com.ixtavio.cmn.module.ui.notification.widget.NotificationWidget;
import com.heytap.msp.mobad.api.R;
import com.ixtavio.mobad.cmn.service.download.view.RemoteViewsCache;

import java.util.HashSet;

public final class DownloaderWidget implements DownloaderWidgetApi {
    /**
     * Also read by the toast Runnable when it runs on the main thread.
     */
    Context context;
    private RemoteViewsCache remoteViewCache;
    /**
     * Ids shown since they were last cancelled; membership picks the PendingIntent flag when a
     * notification is built.
     */
    private HashSet<Integer> downloadIds = new HashSet<>();
    private NotificationWidget notificationWidget = null;

    public DownloaderWidget(Context context) {
        this.context = context;
        NotificationConfig.Builder downloadChannel = new NotificationConfig.Builder();
        // All download notifications share this one channel, default importance with no badge.
        downloadChannel.channelId = "mob_downloader";
        downloadChannel.importance = NotificationManager.IMPORTANCE_DEFAULT;
        downloadChannel.channelName = "download_manager";
        downloadChannel.showBadge = false;
        downloadChannel.smallIcon = R.drawable.download_icon;
        NotificationConfig config = new NotificationConfig(downloadChannel);
        this.notificationWidget = new DefaultNotificationWidget(context, config);
        this.remoteViewCache = new RemoteViewsCache(context);
    }

    @Override
    public final void showNotification(String downloadTitle, String downloadContent, int statusCode, Intent ctrlIntent, Intent deleteIntent, int downloadId, int progress) {
        LogTool.debug("DownloaderWidget", "onShowNotification download appName:" + downloadTitle + ",process:" + downloadContent + ",statusCode:" + statusCode);
        // The status code only sets visibility and labels; click intents are attached here, after
        // the views come back.
        RemoteViews views = this.remoteViewCache.buildViews(downloadTitle, downloadContent, statusCode, progress, downloadId);
        // first show of an id replaces any older PendingIntent, later updates only refresh it
        if (!this.downloadIds.contains(Integer.valueOf(downloadId))) {
            // Both buttons use the download id as request code, so the ctrl and delete Intents
            // must differ by Intent.filterEquals, or the system treats them as one PendingIntent.
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getService(this.context, downloadId, ctrlIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            this.downloadIds.add(Integer.valueOf(downloadId));
            LogTool.debug("DownloaderWidget", "onShowNotification add download list");
        } else {
            // FLAG_UPDATE_CURRENT keeps the existing PendingIntent and replaces its extras with
            // those of the new Intent.
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getService(this.context, downloadId, ctrlIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        this.notificationWidget.setRemoteViews(views);
        // The download id passed here is the same one later given to cancel.
        this.notificationWidget.show(downloadId);
    }

    @Override
    public final void showFinishedNotification(String downloadTitle, String downloadContent, Intent ctrlIntent, Intent deleteIntent, Intent installIntent, int downloadId) {
        PendingIntent installPendingIntent;
        LogTool.debug("DownloaderWidget", "onShowNotification download appName:" + downloadTitle + ",process:" + downloadContent + ",statusCode:105");
        // Status is fixed at 105 and progress at 0, which the complete case never reads.
        RemoteViews views = this.remoteViewCache.buildViews(downloadTitle, downloadContent, 105, 0, downloadId);
        if (!this.downloadIds.contains(Integer.valueOf(downloadId))) {
            // Unlike showNotification, the control button here starts an Activity, while delete
            // and install still go to a Service.
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getActivity(this.context, downloadId, ctrlIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            installPendingIntent = PendingIntent.getService(this.context, downloadId, installIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            this.downloadIds.add(Integer.valueOf(downloadId));
            LogTool.debug("DownloaderWidget", "onShowNotification add download list");
        } else {
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getActivity(this.context, downloadId, ctrlIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            installPendingIntent = PendingIntent.getService(this.context, downloadId, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        this.notificationWidget.setRemoteViews(views);
        // The install intent goes to the notification widget separately instead of being bound to
        // a view in the layout.
        this.notificationWidget.show(downloadId, installPendingIntent);
    }

    /**
     * Forgetting the id makes its next show create intents with FLAG_CANCEL_CURRENT again; the
     * notification and its cached views are removed too.
     */
    @Override
    public final void cancelNotification(int downloadId) {
        LogTool.debug("DownloaderWidget", "onCancelNotification");
        if (this.downloadIds != null) {
            this.downloadIds.remove(Integer.valueOf(downloadId));
        }
        if (this.notificationWidget != null) {
            this.notificationWidget.cancel(downloadId);
        }
        if (this.remoteViewCache != null) {
            this.remoteViewCache.removeView(downloadId);
        }
    }

    /**
     * Leaves the view cache alone; NotificationWidgetImpl.cancelAll calls release right after to
     * clear it.
     */
    @Override
    public final void cancelAll() {
        LogTool.debug("DownloaderWidget", "onCancelAllNotification");
        if (this.downloadIds != null) {
            this.downloadIds.clear();
        }
        if (this.notificationWidget != null) {
            this.notificationWidget.cancelAll();
        }
    }

    @Override
    public final void showToast(final String message) {
        // Posted to the main looper so callers on any thread can show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(DownloaderWidget.this.context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final void release() {
        // Only cached views are cleared; downloadIds and any shown notifications stay.
        this.remoteViewCache.clearCache();
    }
}
