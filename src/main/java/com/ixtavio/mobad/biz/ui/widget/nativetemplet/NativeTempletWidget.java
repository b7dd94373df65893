/*
 * Connects a NativeTempletImpl to a ViewPresenterCallback. The constructor builds the impl with
 * this widget as its listener, and showAd, sendEvent, getView and release delegate to that impl.
 * Callbacks from the impl and its templates are forwarded to the presenter, and each forward is
 * skipped when the presenter is null.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.presenter.template.ViewPresenterCallback;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

public final class NativeTempletWidget extends ContextWidgetBase implements NativeTempletView {

    private NativeTempletImpl impl;

    public NativeTempletWidget(Context context,Size config,ViewPresenterCallback presenter) {
        super(context,presenter);
        impl = new NativeTempletImpl(context,config,this);
    }

    @Override
    public final void release() {
        impl.release();
    }

    /**
     * Status codes from NativeTempletImpl, such as 2 for a null item, are passed on as the
     * presenter's onIndexChanged.
     */
    public final void reportVideoEvent(int status) {
        if (this.presenter != null) this.presenter.onIndexChanged(status);
    }

    public final void onViewClick(View v,AdItemData adItem) {
        if (this.presenter != null) this.presenter.onViewClick(v,adItem);
    }

    public final void onAdClick(View v,int[] pos,AdItemData adItem) {
        // Ad clicks with a position go to the presenter's onViewExposure.
        if (this.presenter != null) this.presenter.onViewExposure(v,pos,adItem);
    }

    @Override
    public final void onRegionClick(View v, int[] pos, AdItemData adItem, ClickRegion clickRegion) {
        if (this.presenter != null) this.presenter.onViewClickType(v,pos,adItem,clickRegion);
    }

    @Override
    public final void showAdData(AdData adData) { }

    @Override
    public final void showAd(AdItemData adItem) {
        impl.showAd(adItem);
    }

    @Override
    public final void sendEvent(String event) {
        impl.sendEvent(event);
    }

    @Override
    public final View getView() {
        return impl.getView();
    }

}
