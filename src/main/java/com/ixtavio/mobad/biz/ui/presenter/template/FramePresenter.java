/*
 * Relays between a native template adapter and a ViewCallback. Start, error, progress,
 * click-region, time and duration events go up to the callback. Item data, item messages, item
 * errors and the end signal go down to the adapter. onEnd hides the adapter instead of notifying
 * the callback, so the callback's onEnd is reached only through onPause, and its onStart through
 * both onStart and onResume.
 */
package com.ixtavio.mobad.biz.ui.presenter.template;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.biz.ui.callback.ViewCallback;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletListener;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletPresenterAdapter;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * 将模板的事件转发给视图回调，并把广告数据交给模板
 */
public final class FramePresenter implements ViewPresenterListener {
    private ViewCallback callback;
    private NativeTempletListener presenter;

    public FramePresenter(Context context, ViewCallback callback, FrameLayout container) {
        // The adapter is given this presenter as its listener, so its events arrive through the
        // methods below.
        this.presenter = new NativeTempletPresenterAdapter(context, this, container);
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        this.callback.onStart();
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        this.callback.onError(errorCode, errorMsg);
    }

    @Override
    public final void onProgress(long progress) {
        this.callback.onProgress(progress);
    }

    @Override
    public final void onClickType(View view, ClickRegion region) {
        this.callback.onClickType(view, region);
    }

    @Override
    public final void onItemData(AdItemData item) {
        this.presenter.showAd(item);
    }

    @Override
    public final void onItemMessage(AdItemData item, String message) {
        this.presenter.showAdWithReason(item, message);
    }

    @Override
    public final void onEnd() {
        // Ending hides the template; the callback is not told here.
        this.presenter.hide();
    }

    @Override
    public final void onItemError(AdItemData item, String message) {
        this.presenter.reportAd(item, message);
    }

    @Override
    public final void onTimeUpdate(long duration) {
        // Time updates are dropped when callback is null; the other forwarders call it directly
        // and so need a non-null callback.
        if (this.callback != null) {
            this.callback.onTimeUpdate(duration);
        }
    }

    @Override
    public final void onPause() {
        // A pause (the adapter hidden at the end) is forwarded to the view callback as onEnd.
        this.callback.onEnd();
    }

    @Override
    public final void onDuration(long duration) {
        this.callback.onDuration(duration);
    }

    @Override
    public final void onResume() {
        // A resume is forwarded to the view callback as onStart.
        this.callback.onStart();
    }
}
