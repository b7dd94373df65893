// Stand-in for the ad network SDK's template ad view: an empty frame that records render.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private boolean rendered;

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * This only sets a flag. The SDK's render() ends in onRenderSuccess or onRenderFail on the
     * loader's listener, but this stub calls neither.
     */
    public void render() {
        rendered = true;
    }

    public void destroy() {
    }

    public boolean isRendered() {
        return rendered;
    }
}
