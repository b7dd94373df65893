package com.ixtavio.mobad.video.presenter;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;

/**
 * Playback events of an AdVideoPresenter. Progress is in percent, times in milliseconds.
 */
public interface AdVideoListener {
    void onClickType(View v, ClickRegion clickRegion);

    void onError(int code, String msg);

    void onProgress(long position);

    void onTimeUpdate(long position);

    void onDuration(long duration);

    void onPause();

    void onResume();

    void onComplete();
}
