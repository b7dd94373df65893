/*
 * Makes a full-screen interstitial card of creative type 7 whose media area is a video frame
 * driven by a video presenter.
 */
package com.ixtavio.mobad.biz.ui.template.interstitial;

import android.app.Activity;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Interstitial template of creative type 7: a portrait video.
 */
public final class InterstitialVerticalVideoTemplate extends TemplateBase {
    public InterstitialVerticalVideoTemplate(Activity activity, InterstitialListener listener) {
        // With a null size, the video frame keeps its fixed 320dp height.
        super(activity, listener, 7, null);
    }
}
