package com.ixtavio.mobad.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.config.AdConfig;
import com.ixtavio.mobad.cmn.action.AdActionExecutor;
import com.ixtavio.mobad.cmn.service.show.ShowHelper;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.model.params.PlayConfig;
import com.ixtavio.mobad.video.player.VideoPlayerFactory;
import com.ixtavio.mobad.video.presenter.AdVideoListener;
import com.ixtavio.mobad.video.presenter.AdVideoPresenter;

/**
 * Plays a loaded reward video full screen in a dialog over the host activity; the dialog closes
 * when the video ends or fails, or on the back key.
 */
public final class RewardVideoPresenter implements AdVideoListener {
    static final String TAG = "RewardVideoPresenter";
    public static final int ERROR_NO_AD = 3001;
    public static final int ERROR_NOT_ACTIVITY = 3002;
    private final Context context;
    private final String posId;
    private Dialog dialog;

    public RewardVideoPresenter(Context context, String posId, AdConfig adConfig, AdActionExecutor executor, PlayConfig playConfig, VideoPlayerFactory playerFactory) {
        this.context = context;
        this.posId = posId;
    }

    /** lazy is accepted for the caller's API; the material is a local file, so nothing is deferred. */
    public boolean show(AdEventData ad, ShowHelper.Callback callback, boolean lazy) {
        // A missing ad or item fails through the callback with ERROR_NO_AD before any view is
        // built.
        if (ad == null || ad.adItemData == null) {
            callback.onFail(ERROR_NO_AD, "no ad loaded");
            return false;
        }
        // A Dialog needs an activity window, so any other context fails with ERROR_NOT_ACTIVITY.
        if (!(context instanceof Activity)) {
            callback.onFail(ERROR_NOT_ACTIVITY, "context is not an activity");
            return false;
        }
        LogTool.debug(TAG, "show posId=" + posId + ",lazy=" + lazy);
        FrameLayout container = new FrameLayout(context);
        // The dialog must exist before showAd, because onError, which can run inside showAd,
        // dismisses it and clears this field.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(container);
        new AdVideoPresenter(context, this, container).showAd(ad.adItemData);
        // an item without a video fails at once (onError drops the dialog): nothing is shown
        if (dialog == null) {
            callback.onFail(AdVideoPresenter.ERROR_NO_VIDEO, "no video in ad item");
            return false;
        }
        // The callback hears success only after the dialog is on screen.
        dialog.show();
        callback.onSuccess();
        return true;
    }

    @Override
    public void onComplete() {
        // Null-checked because onError may already have dropped the dialog.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onError(int code, String msg) {
        LogTool.warn(TAG, "video error " + code + " " + msg);
        // Dismisses through onComplete, then forgets the dialog so show() sees the failure.
        onComplete();
        dialog = null;
    }
}
