package com.ixtavio.mobad.video.presenter;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;

/**
 * Playback events of an AdVideoPresenter. Progress is in percent, times in milliseconds.
 */
public interface AdVideoListener {
    default void onClickType(View v, ClickRegion clickRegion) {
    }

    void onError(int code, String msg);

    /**
     * position is the percent played, computed from time and duration by the presenter's ticker.
     */
    default void onProgress(long position) {
    }

    /**
     * Called once a second while playing, with the playback position in milliseconds.
     */
    default void onTimeUpdate(long position) {
    }

    default void onDuration(long duration) {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    void onComplete();
}
