package com.ixtavio.mobad.ad.nativead;

import android.view.View;

/**
 * A template ad rendered by its network: the view to add to the page, and the app's own data
 * attached to it.
 */
public interface ExpressView {
    View getView();

    /**
     * Holds the app's own value for this view, read back with getAdData.
     */
    void setAdData(Object data);

    Object getAdData();

    void render();

    void destroy();
}
