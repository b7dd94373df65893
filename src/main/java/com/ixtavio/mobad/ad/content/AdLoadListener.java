package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view group an app puts a content item's views in; the item watches its visibility through it.
 */
public class AdLoadListener extends FrameLayout {
    /**
     * Despite its name this is a view group, not a callback; bindClickView takes it as the
     * container.
     */
    public AdLoadListener(Context context) {
        super(context);
    }
}
