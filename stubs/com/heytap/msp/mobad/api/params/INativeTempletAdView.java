// Stand-in for the ad network SDK's template native ad view.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();
    void render();
}
