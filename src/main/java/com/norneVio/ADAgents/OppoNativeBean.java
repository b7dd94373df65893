/*
 * Holds a native ad and its ad data side by side; the click listener uses mINativeAdData.
 */
package com.norneVio.ADAgents;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.params.INativeAdData;

public class OppoNativeBean {

    public NativeAd mNativeAd;
    public INativeAdData mINativeAdData;
}
