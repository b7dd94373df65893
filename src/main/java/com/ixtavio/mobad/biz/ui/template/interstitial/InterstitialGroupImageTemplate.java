package com.ixtavio.mobad.biz.ui.template.interstitial;

import android.app.Activity;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Interstitial template of creative type 3: up to three images side by side.
 */
public final class InterstitialGroupImageTemplate extends TemplateBase {
    public InterstitialGroupImageTemplate(Activity activity, InterstitialListener listener) {
        // Type 3 shows up to three images; a null size gives the full-screen layout with a close
        // button.
        super(activity, listener, 3, null);
    }
}
