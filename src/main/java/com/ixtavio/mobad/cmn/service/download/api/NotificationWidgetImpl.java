/*
 * Forwards each NotificationWidgetApi call to a DownloaderWidget built from the given Context and
 * passes the arguments through unchanged. Only cancelAll adds a step, releasing the delegate after
 * cancelling.
 */
package com.ixtavio.mobad.cmn.service.download.api;

import android.content.Context;
import android.content.Intent;

import com.ixtavio.mobad.cmn.service.download.widget.DownloaderWidget;
import com.ixtavio.mobad.cmn.service.download.widget.DownloaderWidgetApi;

public final class NotificationWidgetImpl implements NotificationWidgetApi {
    /**
     * Set once in the constructor; typed as the interface but always holds a DownloaderWidget.
     */
    private DownloaderWidgetApi delegate;

    public NotificationWidgetImpl(Context context) {
        this.delegate = new DownloaderWidget(context);
    }

    @Override
    public final void cancelAll() {
        this.delegate.cancelAll();
        // Release clears the delegate's cached views, so one cancelAll empties both the tracked
        // ids with their notifications and the view cache.
        this.delegate.release();
    }

    @Override
    public final void cancelNotification(int downloadId) {
        this.delegate.cancelNotification(downloadId);
    }

    @Override
    public final void showToast(String message) {
        this.delegate.showToast(message);
    }

    @Override
    public final void showNotification(String downloadTitle, String downloadContent, int statusCode, Intent ctrlIntent, Intent deleteIntent, int downloadId, int downloadProgress) {
        this.delegate.showNotification(downloadTitle, downloadContent, statusCode, ctrlIntent, deleteIntent, downloadId, downloadProgress);
    }

    @Override
    public final void showFinishedNotification(String downloadTitle, String downloadContent, Intent ctrlIntent, Intent deleteIntent, Intent installIntent, int downloadId) {
        this.delegate.showFinishedNotification(downloadTitle, downloadContent, ctrlIntent, deleteIntent, installIntent, downloadId);
    }
}
