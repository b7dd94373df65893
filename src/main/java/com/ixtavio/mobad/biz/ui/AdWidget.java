package com.ixtavio.mobad.biz.ui;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * A widget that shows ad data and reports region clicks.
 */
public interface AdWidget {
    /**
     * TemplateBase's close button calls this for a full-screen interstitial.
     */
    void release();

    /**
     * pos holds the clicked view's x and y on the screen, filled by getLocationOnScreen.
     */
    void onRegionClick(View v, int[] pos, AdItemData adItem, ClickRegion clickRegion);

    void showAdData(AdData adData);

    /** Widgets that show at once need no start step. */
    default void start() {
    }
}
