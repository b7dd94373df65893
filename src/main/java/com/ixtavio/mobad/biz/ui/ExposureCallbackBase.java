package com.ixtavio.mobad.biz.ui;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Events every ad host receives: the ad was shown (onViewClick), and a region was clicked.
 */
public interface ExposureCallbackBase {
    /**
     * Despite its name this reports that the ad was shown, not a click; clicks arrive through
     * onViewClickType.
     */
    void onViewClick(View view, AdItemData aid);

    void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion clickRegion);
}
