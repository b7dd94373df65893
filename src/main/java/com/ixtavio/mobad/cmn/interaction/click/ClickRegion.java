package com.ixtavio.mobad.cmn.interaction.click;

/**
 * The area of an ad that was clicked.
 */
public enum ClickRegion {
    /**
     * Float-layer buttons are kept apart from the buttons on the ad itself.
     */
    Video, ClickBt, NonClickBt, FloatLayerClickBt, FloatLayerNonClickBt
}
