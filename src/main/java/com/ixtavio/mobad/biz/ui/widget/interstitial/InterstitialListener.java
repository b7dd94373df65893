/*
 * Extends AdWidget with an ad click carrying a position array and a string event hook.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.view.View;

import com.ixtavio.mobad.biz.ui.AdWidget;
import com.ixtavio.mobad.model.data.AdItemData;

public interface InterstitialListener extends AdWidget {

    void onAdClick(View v, int[] pos, AdItemData adItem);

    void onEvent(String event);

}
