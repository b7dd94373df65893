package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view group an app puts a native ad's views in; the ad watches its touches and visibility.
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
