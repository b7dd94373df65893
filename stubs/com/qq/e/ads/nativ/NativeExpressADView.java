// Stand-in for the ad network SDK's template ad view: an empty frame that records render and
// destroy.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private boolean rendered;
    private boolean destroyed;

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
        rendered = true;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isRendered() {
        return rendered;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
