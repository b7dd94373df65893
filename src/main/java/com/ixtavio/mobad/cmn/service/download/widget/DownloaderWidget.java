package com.ixtavio.mobad.cmn.service.download.widget;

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

/**
 * Tracks which download ids already have a shown notification so first-time and repeat updates can
 * use different PendingIntent flags.
 */
public final class DownloaderWidget implements DownloaderWidgetApi {
    Context context;
    private RemoteViewsCache remoteViewCache;
    private HashSet<Integer> downloadIds = new HashSet<>();
    private NotificationWidget notificationWidget = null;

    public DownloaderWidget(Context context) {
        this.context = context;
        NotificationConfig.Builder downloadChannel = new NotificationConfig.Builder();
        // All download notifications share this one channel, importance 3 (default) with no badge.
        downloadChannel.channelId = "mob_downloader";
        downloadChannel.importance = 3;
        downloadChannel.channelName = "download_manager";
        downloadChannel.showBadge = false;
        downloadChannel.smallIcon = R.drawable.download_icon;
        NotificationConfig config = new NotificationConfig(downloadChannel);
        this.notificationWidget = new DefaultNotificationWidget(context, config);
        this.remoteViewCache = new RemoteViewsCache(context);
    }

    @Override
    public final void showNotification(String downloadTitle, String downloadContent, int statusCode, Intent pIntent, Intent deleteIntent, int downloadId, int intProgress) {
        LogTool.debug("DownloaderWidget", "onShowNotification download appName:" + downloadTitle + ",process:" + downloadContent + ",statusCode:" + statusCode);
        RemoteViews views = this.remoteViewCache.buildViews(downloadTitle, downloadContent, statusCode, intProgress, downloadId);
        // first show of an id replaces any older PendingIntent, later updates only refresh it
        if (!this.downloadIds.contains(Integer.valueOf(downloadId))) {
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getService(this.context, downloadId, pIntent, 268435456));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, 268435456));
            this.downloadIds.add(Integer.valueOf(downloadId));
            LogTool.debug("DownloaderWidget", "onShowNotification add download list");
        } else {
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getService(this.context, downloadId, pIntent, 134217728));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, 134217728));
        }
        this.notificationWidget.setRemoteViews(views);
        this.notificationWidget.show(downloadId);
    }

    @Override
    public final void showFinishedNotification(String downloadTitle, String downloadContent, Intent pIntent, Intent deleteIntent, Intent installIntent, int downloadId) {
        PendingIntent installPendingIntent;
        LogTool.debug("DownloaderWidget", "onShowNotification download appName:" + downloadTitle + ",process:" + downloadContent + ",statusCode:105");
        // Progress 0 is passed because the complete state hides the progress bar.
        RemoteViews views = this.remoteViewCache.buildViews(downloadTitle, downloadContent, 105, 0, downloadId);
        if (!this.downloadIds.contains(Integer.valueOf(downloadId))) {
            // The control button opens an activity here, unlike the in-progress notification where
            // it starts a service.
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getActivity(this.context, downloadId, pIntent, 268435456));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, 268435456));
            installPendingIntent = PendingIntent.getService(this.context, downloadId, installIntent, 268435456);
            this.downloadIds.add(Integer.valueOf(downloadId));
            LogTool.debug("DownloaderWidget", "onShowNotification add download list");
        } else {
            views.setOnClickPendingIntent(R.id.dl_ctrl_bt, PendingIntent.getActivity(this.context, downloadId, pIntent, 134217728));
            views.setOnClickPendingIntent(R.id.dl_delete_bt, PendingIntent.getService(this.context, downloadId, deleteIntent, 134217728));
            installPendingIntent = PendingIntent.getService(this.context, downloadId, installIntent, 134217728);
        }
        this.notificationWidget.setRemoteViews(views);
        // The install intent goes to the notification itself rather than to a button in the views.
        this.notificationWidget.show(downloadId, installPendingIntent);
    }

    /**
     * Drops the id from the tracking set and the cache, so a later notification for the same id
     * starts again as a first show with fresh views.
     */
    @Override
    public final void cancelNotification(int downloadId) {
        LogTool.debug("DownloaderWidget", "onCancelNotification");
        HashSet<Integer> hashSet = this.downloadIds;
        if (hashSet != null) {
            hashSet.remove(Integer.valueOf(downloadId));
        }
        NotificationWidget widget = this.notificationWidget;
        if (widget != null) {
            widget.cancel(downloadId);
        }
        RemoteViewsCache remoteViewsCache = this.remoteViewCache;
        if (remoteViewsCache != null) {
            remoteViewsCache.removeView(downloadId);
        }
    }

    @Override
    public final void cancelAll() {
        LogTool.debug("DownloaderWidget", "onCancelAllNotification");
        HashSet<Integer> hashSet = this.downloadIds;
        if (hashSet != null) {
            hashSet.clear();
        }
        NotificationWidget widget = this.notificationWidget;
        if (widget != null) {
            widget.cancelAll();
        }
    }

    @Override
    public final void showToast(final String message) {
        // Posted to the main looper so callers on any thread can show a toast; duration 1 is
        // LENGTH_LONG.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(DownloaderWidget.this.context, message, 1).show();
            }
        });
    }

    @Override
    public final void release() {
        this.remoteViewCache.clearCache();
    }
}
