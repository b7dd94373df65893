/*
 * Presents a native template widget of a given size and relays its events to an ExposureCallback.
 * The constructor builds the widget with this presenter as its callback, and start hands control
 * to the widget. Index changes, clicks and exposures go up to the callback, each dropped when the
 * callback is null. Item data and messages go down to the widget, and getView returns the widget's
 * own view.
 */
package com.ixtavio.mobad.biz.ui.presenter.template;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.biz.ui.callback.ExposureCallback;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletWidget;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * @Description：模板布局呈现器
 */
public final class FramePresenterImpl extends ViewPresenter implements ViewPresenterCallback {

    public FramePresenterImpl(Context context, Size size, ExposureCallback callback) {
        // The base constructor stores context, size and callback before the widget is created with
        // the same size.
        super(context, size, callback);
        this.view = new NativeTempletWidget(context, size, this);
    }

    @Override
    public final void start() {
        this.view.start();
    }

    @Override
    public final void onIndexChanged(int index) {
        if (this.callback != null) {
            this.callback.onIndexChanged(index);
        }
    }

    @Override
    public final void onViewClick(View view, AdItemData aid) {
        if (this.callback != null) {
            this.callback.onViewClick(view, aid);
        }
    }

    @Override
    public final void onViewExposure(View view, int[] location, AdItemData aid) {
        if (this.callback != null) {
            this.callback.onViewExposure(view, location, aid);
        }
    }

    @Override
    public final void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion clickRegion) {
        if (this.callback != null) {
            this.callback.onViewClickType(view, location, aid, clickRegion);
        }
    }

    @Override
    public final void onItemData(AdItemData aid) {
        this.view.showAd(aid);
    }

    @Override
    public final void onMessage(String message) {
        this.view.sendEvent(message);
    }

    @Override
    public final View getView() {
        return this.view.getView();
    }
}
