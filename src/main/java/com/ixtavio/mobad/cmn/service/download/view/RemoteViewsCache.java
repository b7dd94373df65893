/*
 * Builds the custom notification layout for one download and keeps each result in a concurrent map
 * keyed by download id. Every buildViews call sets the icon, app name and delete label. The status
 * code then decides which of the status text, progress text, message text, control button and
 * progress bar appear, and with what text. removeView drops one id's entry and clearCache drops
 * them all.
 */
package com.ixtavio.mobad.cmn.service.download.view;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.heytap.msp.mobad.api.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest RemoteViews per download id. Every update builds new views, because each setter
 * adds an action to a RemoteViews and reused views would grow with every update.
 */
public final class RemoteViewsCache {
    private Context context;
    /**
     * ConcurrentHashMap rejects null keys and values; keys are boxed ids, and each put replaces
     * the earlier views for that id.
     */
    private Map<Integer, RemoteViews> viewCache = new ConcurrentHashMap();

    public RemoteViewsCache(Context context) {
        this.context = context;
    }

    /**
     * Returns new views for id and caches them. Only the status codes handled below change
     * visibility, so an unknown code returns the views as the layout has them.
     */
    public final RemoteViews buildViews(String appName, String process, int statusCode, int progress, int id) {
        // The package name tells the notification host which app's resources to inflate the layout
        // from.
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.download_manager);
        // Cached before the setters run; the map holds this same object, so the entry ends up with
        // every change made below and any the caller adds later.
        this.viewCache.put(Integer.valueOf(id), remoteViews);
        remoteViews.setImageViewResource(R.id.dl_icon_iv, R.drawable.download_icon);
        remoteViews.setTextViewText(R.id.dl_app_name_tv, appName);
        // setCharSequence calls the view's setText(CharSequence) by method name; the delete label
        // is the same in every state.
        remoteViews.setCharSequence(R.id.dl_delete_bt, "setText", this.context.getResources().getString(R.string.download_delete_bt_txt));
        // 102 downloading, 103 paused, 105 complete, 106 failed, 107 waiting; other codes leave the views as they are
        switch (statusCode) {
            // Downloading: both texts shown, dl_fail_tv hidden, button reads pause, and a
            // determinate bar out of 100, so progress 42 fills 42 percent and a value above 100
            // draws a full bar.
            case 102:
                remoteViews.setTextViewText(R.id.dl_process_tv, process);
                remoteViews.setViewVisibility(R.id.dl_process_tv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dl_status_tv, this.context.getResources().getString(R.string.download_status_downloading_txt));
                remoteViews.setViewVisibility(R.id.dl_status_tv, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.dl_fail_tv, View.GONE);
                remoteViews.setCharSequence(R.id.dl_ctrl_bt, "setText", this.context.getResources().getString(R.string.download_pause_bt_txt));
                remoteViews.setViewVisibility(R.id.dl_ctrl_bt, View.VISIBLE);
                remoteViews.setProgressBar(R.id.dl_process_bar, 100, progress, false);
                remoteViews.setViewVisibility(R.id.dl_process_bar, View.VISIBLE);
                break;
            // Paused: like downloading, but the status reads paused and the button reads continue;
            // progress is not used here.
            case 103:
                remoteViews.setTextViewText(R.id.dl_process_tv, process);
                remoteViews.setViewVisibility(R.id.dl_process_tv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dl_status_tv, this.context.getResources().getString(R.string.download_status_pause_txt));
                remoteViews.setViewVisibility(R.id.dl_status_tv, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.dl_fail_tv, View.GONE);
                remoteViews.setCharSequence(R.id.dl_ctrl_bt, "setText", this.context.getResources().getString(R.string.download_continue_bt_txt));
                remoteViews.setViewVisibility(R.id.dl_ctrl_bt, View.VISIBLE);
                // INVISIBLE: the bar keeps its space while paused, unlike the GONE used for final
                // states.
                remoteViews.setViewVisibility(R.id.dl_process_bar, View.INVISIBLE);
                break;
            // Any other code keeps only the three common settings above, so the layout's own
            // visibility applies.
            default:
                break;
            // Complete: dl_fail_tv carries the message for every final or waiting state, here the
            // completion text, and the control button reads install.
            case 105:
                remoteViews.setViewVisibility(R.id.dl_status_tv, View.GONE);
                remoteViews.setViewVisibility(R.id.dl_process_tv, View.GONE);
                remoteViews.setTextViewText(R.id.dl_fail_tv, this.context.getResources().getString(R.string.download_status_complete_txt));
                remoteViews.setViewVisibility(R.id.dl_fail_tv, View.VISIBLE);
                remoteViews.setCharSequence(R.id.dl_ctrl_bt, "setText", this.context.getResources().getString(R.string.download_install_bt_txt));
                remoteViews.setViewVisibility(R.id.dl_ctrl_bt, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.dl_process_bar, View.GONE);
                break;
            // Failed: like complete, with failure text; the retry label goes through
            // setTextViewText, which reaches the button because Button extends TextView.
            case 106:
                remoteViews.setViewVisibility(R.id.dl_status_tv, View.GONE);
                remoteViews.setViewVisibility(R.id.dl_process_tv, View.GONE);
                remoteViews.setTextViewText(R.id.dl_fail_tv, this.context.getResources().getString(R.string.download_status_fail_txt));
                remoteViews.setViewVisibility(R.id.dl_fail_tv, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.dl_ctrl_bt, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dl_ctrl_bt, this.context.getResources().getString(R.string.download_retry_bt_txt));
                remoteViews.setViewVisibility(R.id.dl_process_bar, View.GONE);
                break;
            // Waiting: only dl_fail_tv shows, with the waiting text; the control button is
            // INVISIBLE rather than GONE, so it still takes its space.
            case 107:
                remoteViews.setViewVisibility(R.id.dl_status_tv, View.GONE);
                remoteViews.setViewVisibility(R.id.dl_process_bar, View.GONE);
                remoteViews.setViewVisibility(R.id.dl_process_tv, View.GONE);
                remoteViews.setViewVisibility(R.id.dl_ctrl_bt, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.dl_fail_tv, this.context.getResources().getString(R.string.download_status_waiting_txt));
                remoteViews.setViewVisibility(R.id.dl_fail_tv, View.VISIBLE);
                break;
        }
        // The caller attaches click intents to this object after it returns, and since it is the
        // cached one, the cache reflects them too.
        return remoteViews;
    }

    public final void clearCache() {
        // The size check only skips clearing an already empty map; the result is the same either
        // way.
        if (this.viewCache != null && this.viewCache.size() > 0) {
            this.viewCache.clear();
        }
    }

    public final void removeView(int downloadId) {
        // An unknown id or an empty cache leaves the map unchanged.
        if (this.viewCache != null && this.viewCache.size() > 0 && this.viewCache.containsKey(Integer.valueOf(downloadId))) {
            this.viewCache.remove(Integer.valueOf(downloadId));
        }
    }
}
