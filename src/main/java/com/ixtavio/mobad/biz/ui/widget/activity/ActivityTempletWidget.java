/*
 * Adapts the activity presenter's view calls to an InterstitialWidget built from the same activity
 * and presenter. start, showAd and sendEvent each pass straight through to the widget.
 */
package com.ixtavio.mobad.biz.ui.widget.activity;

import android.app.Activity;

import com.ixtavio.mobad.biz.ui.presenter.activity.ActivityPresenterListener;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialWidget;
import com.ixtavio.mobad.model.data.AdData;

/**
 * Shows activity ads as an interstitial in a full-screen dialog.
 */
public final class ActivityTempletWidget implements ActivityTempletView {
    private final InterstitialWidget widget;

    public ActivityTempletWidget(Activity activity, ActivityPresenterListener presenter) {
        // The presenter goes to the widget as its listener, so the widget's events reach the
        // activity presenter.
        this.widget = new InterstitialWidget(activity, presenter);
    }

    @Override
    public void start() {
        widget.start();
    }

    @Override
    public void showAd(AdData adData) {
        widget.showAdData(adData);
    }

    @Override
    public void sendEvent(String event) {
        // Events keep their text, such as "pause" or "resume", when passed to the widget.
        widget.onEvent(event);
    }
}
