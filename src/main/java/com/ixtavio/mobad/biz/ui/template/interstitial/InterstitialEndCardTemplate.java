package com.ixtavio.mobad.biz.ui.template.interstitial;

import android.app.Activity;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Interstitial template of creative type 8: the end card with an icon.
 */
public final class InterstitialEndCardTemplate extends TemplateBase {
    public InterstitialEndCardTemplate(Activity activity, InterstitialListener listener) {
        // Type 8 with a null size: full-screen backdrop, side margins, a close button and a fixed
        // 64 dp icon area.
        super(activity, listener, 8, null);
    }
}
