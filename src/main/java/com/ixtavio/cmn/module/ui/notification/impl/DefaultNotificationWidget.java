/*
 * Posts notifications through the system NotificationManager, built from the config's channel and
 * small icon and the last RemoteViews set. The constructor registers the channel on API 26 and
 * later, where every notification needs one. Each show builds a new notification, so
 * setRemoteViews must be called before show to take effect.
 */
package com.ixtavio.cmn.module.ui.notification.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixtavio.cmn.module.ui.notification.config.NotificationConfig;
import com.ixtavio.cmn.module.ui.notification.widget.NotificationWidget;

/**
 * NotificationWidget on the system NotificationManager; creates its channel on API 26 and later.
 */
public final class DefaultNotificationWidget implements NotificationWidget {
    private final Context context;
    private final NotificationConfig config;
    private final NotificationManager manager;
    private RemoteViews remoteViews;

    public DefaultNotificationWidget(Context context, NotificationConfig config) {
        this.context = context;
        this.config = config;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 there are no channels, so importance and badge settings are not used.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(config.channelId, config.channelName, config.importance);
            channel.setShowBadge(config.showBadge);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void setRemoteViews(RemoteViews views) {
        this.remoteViews = views;
    }

    @Override
    public void show(int id) {
        show(id, null);
    }

    @Override
    public void show(int id, PendingIntent contentIntent) {
        // The constructor that takes a channel id exists only from API 26; older versions use the
        // one without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, config.channelId) : new Notification.Builder(context);
        // setOnlyAlertOnce lets repeated show calls with the same id update the notification
        // without alerting again.
        builder.setSmallIcon(config.smallIcon).setContent(remoteViews).setOnlyAlertOnce(true);
        if (contentIntent != null) builder.setContentIntent(contentIntent);
        // Posting under an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }

    @Override
    public void cancel(int id) {
        manager.cancel(id);
    }

    @Override
    public void cancelAll() {
        manager.cancelAll();
    }
}
