package com.ixtavio.mobad.biz.ui;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * What a widget calls on its presenter: start, ad shown (onViewClick) and region click.
 */
public interface ViewCallbackBase {
    void start();

    /**
     * Reports the show, not a click; region clicks go to onViewClickType.
     */
    void onViewClick(View view, AdItemData aid);

    void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion clickRegion);
}
