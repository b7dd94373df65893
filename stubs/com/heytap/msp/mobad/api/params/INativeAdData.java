// Stand-in for the ad network SDK's self-rendered native ad data.
package com.heytap.msp.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();
    String getTitle();
    String getDesc();
    List<INativeAdFile> getIconFiles();
    List<INativeAdFile> getImgFiles();
    void onAdShow(View view);
    void onAdClick(View view);
}
