/*
 * Connects an activity template widget to a click callback in both directions. The constructor
 * builds the widget with this presenter as its listener, and start hands control to the widget.
 * Key and click events arriving through the listener methods are passed up to the callback. Ad
 * data and messages are passed down to the widget for display.
 */
package com.ixtavio.mobad.biz.ui.presenter.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.ixtavio.mobad.biz.ui.callback.ClickCallback;
import com.ixtavio.mobad.biz.ui.widget.activity.ActivityTempletWidget;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * @description：activity
 */
public final class ActivityPresenterImpl extends ActivityPresenter implements ActivityPresenterListener {

    public ActivityPresenterImpl(Activity activity, ClickCallback callback) {
        // super runs first, so callback is already stored by the time the widget is handed this
        // presenter.
        super(activity, callback);
        this.view = new ActivityTempletWidget(activity, this);
    }

    @Override
    public final void start() {
        this.view.start();
    }

    @Override
    public final void onKeyEvent(KeyEvent event, AdItemData item) {
        // Events are dropped when callback is null, here and in the other click forwarders.
        if (this.callback != null) {
            this.callback.onKeyEvent(event, item);
        }
    }

    @Override
    public final void onViewClick(View view, AdItemData aid) {
        if (this.callback != null) {
            this.callback.onViewClick(view, aid);
        }
    }

    @Override
    public final void onViewClick(View view, int[] location, AdItemData aid) {
        if (this.callback != null) {
            this.callback.onViewClick(view, location, aid);
        }
    }

    @Override
    public final void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion clickRegion) {
        if (this.callback != null) {
            this.callback.onViewClickType(view, location, aid, clickRegion);
        }
    }

    @Override
    public final void onAdData(AdData adData) {
        // Ad data goes down to the widget rather than up to the callback.
        this.view.showAd(adData);
    }

    @Override
    public final void onMessage(String message) {
        this.view.sendEvent(message);
    }
}
