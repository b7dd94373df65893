// Stand-in for the ad network SDK's native ad load listener.
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.List;

public interface INativeAdListener {
    void onAdSuccess(List<INativeAdData> list);
    void onAdFailed(NativeAdError error);
    void onAdError(NativeAdError error, INativeAdData data);
}
