/*
 * Makes a full-screen interstitial card of creative type 2 that shows the first image of its
 * material.
 */
package com.ixtavio.mobad.biz.ui.template.interstitial;

import android.app.Activity;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Interstitial template of creative type 2: one image.
 */
public final class InterstitialImageTemplate extends TemplateBase {
    public InterstitialImageTemplate(Activity activity, InterstitialListener listener) {
        // A null size gives the dimmed backdrop, the side margins and the close button.
        super(activity, listener, 2, null);
    }
}
