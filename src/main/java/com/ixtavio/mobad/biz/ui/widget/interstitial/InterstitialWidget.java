/*
 * Connects an InterstitialDialog to an ActivityPresenterListener. The constructor builds the
 * dialog with this widget as its listener, and showAdData, onEvent and release pass straight to
 * that dialog. Key, shown and click callbacks from the dialog and its templates are forwarded to
 * the presenter, and each forward is skipped silently when the presenter is null.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.ixtavio.mobad.biz.ui.presenter.activity.ActivityPresenterListener;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

public final class InterstitialWidget extends ActivityWidget implements InterstitialListener {

    protected InterstitialDialog dialog;

    public InterstitialWidget(Activity activity,ActivityPresenterListener presenter) {
        super(activity,presenter);
        dialog = new InterstitialDialog(activity,this);
    }

    @Override
    public final void release() {
        dialog.release();
    }

    public final void onKeyEvent(KeyEvent keyEvent, AdItemData adItem) {
        if (this.presenter != null) this.presenter.onKeyEvent(keyEvent,adItem);
    }

    /**
     * Called from the dialog's onShow, so a shown dialog is forwarded to the presenter's
     * onViewClick, which means "ad shown", not a click.
     */
    public final void onViewClick(View v,AdItemData adItem) {
        if (this.presenter != null) this.presenter.onViewClick(v,adItem);
    }

    @Override
    public final void onAdClick(View v,int[] pos,AdItemData adItem) {
        // The ad click keeps its position array and goes to the presenter's three-argument
        // onViewClick, unlike onViewClick above, which passes no position.
        if (this.presenter != null) this.presenter.onViewClick(v,pos,adItem);
    }

    @Override
    public final void onRegionClick(View v,int[] pos,AdItemData adItem,ClickRegion clickRegion) {
        // Region clicks add the ClickRegion and go to the presenter's onViewClickType.
        if (this.presenter != null) this.presenter.onViewClickType(v,pos,adItem,clickRegion);
    }

    @Override
    public final void showAdData(AdData adData) {
        dialog.showAd(adData);
    }

    @Override
    public final void onEvent(String event) {
        dialog.sendEvent(event);
    }

}
