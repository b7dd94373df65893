/*
 * Makes a full-screen interstitial card of creative type 6 whose media area is a video frame 180dp
 * high.
 */
package com.ixtavio.mobad.biz.ui.template.interstitial;

import android.app.Activity;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Interstitial template of creative type 6: a landscape video.
 */
public final class InterstitialVideoTemplate extends TemplateBase {
    public InterstitialVideoTemplate(Activity activity, InterstitialListener listener) {
        // A null size also adds the close button, which releases the listener.
        super(activity, listener, 6, null);
    }
}
