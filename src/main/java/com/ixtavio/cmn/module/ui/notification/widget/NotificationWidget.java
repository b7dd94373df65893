package com.ixtavio.cmn.module.ui.notification.widget;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * Posts notifications whose content is the last RemoteViews set.
 */
public interface NotificationWidget {
    void setRemoteViews(RemoteViews views);

    /**
     * Posting an id that is already showing replaces that notification.
     */
    void show(int id);

    void show(int id, PendingIntent contentIntent);

    void cancel(int id);

    void cancelAll();
}
