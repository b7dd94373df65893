// Stand-in for the ad network SDK's interstitial video listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
    void onVideoPlayComplete();
    void onAdReady();
    void onAdClose();
    void onAdShow();
    void onAdClick();
}
