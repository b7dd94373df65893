/*
 * Adapts an AdVideoPresenter to a ViewPresenterListener. The constructor creates the presenter
 * over the given FrameLayout, with this object as its callback. Release, showAd, showAdWithReason,
 * hide and reportAd pass straight down to that presenter. Click, error, progress, time, duration,
 * pause and resume callbacks coming back are forwarded up to the listener when it is not null.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.biz.ui.presenter.template.ViewPresenterListener;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.video.presenter.AdVideoPresenter;

public final class NativeTempletPresenterAdapter implements NativeTempletListener {

    private AdVideoPresenter adPresenter;

    private ViewPresenterListener listener;

    public NativeTempletPresenterAdapter(Context context,ViewPresenterListener listener, FrameLayout rootView) {
        this.adPresenter = new AdVideoPresenter(context, this, rootView);
        this.listener = listener;
    }

    @Override
    public final void release() {
        this.adPresenter.release();
    }

    @Override
    public final void onClickType(View v,ClickRegion clickRegion) {
        if(listener != null)
            listener.onClickType(v,clickRegion);
    }

    @Override
    public final void showAd(AdItemData adItem) {
        this.adPresenter.showAd(adItem);
    }

    @Override
    public final void showAdWithReason(AdItemData adItem, String clickArea) {
        this.adPresenter.showAdWithReason(adItem, clickArea);
    }

    @Override
    public final void hide() {
        this.adPresenter.hide();
    }

    @Override
    public final void onError(int errorCode,String errorMsg) {
        if(listener != null)
            listener.onError(errorCode,errorMsg);
    }

    @Override
    public final void reportAd(AdItemData adItem, String clkAction) {
        this.adPresenter.reportAd(adItem, clkAction);
    }

    @Override
    public final void onProgress(long position) {
        if(listener != null)
            listener.onProgress(position);
    }

    @Override
    public final void onTimeUpdate(long position) {
        if(listener != null)
            listener.onTimeUpdate(position);
    }

    @Override
    public final void onDuration(long duration) {
        if(listener != null)
            listener.onDuration(duration);
    }

    @Override
    public final void onPause() {
        if(listener != null)
            listener.onPause();
    }

    @Override
    public final void onResume() {
        if(listener != null)
            listener.onResume();
    }

    /**
     * Completion is not forwarded, so the listener gets no end-of-playback call from this adapter.
     */
    @Override
    public final void onComplete() { }

}
