/*
 * Contract for the widget behind download notifications: show in-progress and finished
 * notifications per download id, cancel one or all, release, and show a toast.
 */
package com.ixtavio.mobad.cmn.service.download.widget;

import android.content.Intent;

public interface DownloaderWidgetApi {
    void cancelAll();

    void cancelNotification(int downloadId);

    void release();

    void showFinishedNotification(String appName, String message, Intent ctrlIntent, Intent deleteIntent, Intent installIntent, int downloadId);

    void showNotification(String appName, String message, int statusCode, Intent ctrlIntent, Intent deleteIntent, int downloadId, int progress);

    void showToast(String message);
}
