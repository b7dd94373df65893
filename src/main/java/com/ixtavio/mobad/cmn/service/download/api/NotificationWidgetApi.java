/*
 * Contract for notifications keyed by an int download id: show in-progress or finished ones with
 * Intents for their buttons, cancel one or all, and show a toast.
 */
package com.ixtavio.mobad.cmn.service.download.api;

import android.content.Intent;

public interface NotificationWidgetApi {
    void cancelAll();

    void cancelNotification(int downloadId);

    void showFinishedNotification(String appName, String description, Intent ctrlIntent, Intent deleteIntent, Intent installIntent, int downloadId);

    void showNotification(String appName, String description, int statusCode, Intent ctrlIntent, Intent deleteIntent, int downloadId, int downloadProgress);

    void showToast(String message);
}
