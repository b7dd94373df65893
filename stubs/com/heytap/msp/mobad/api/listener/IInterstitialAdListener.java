// Stand-in for the ad network SDK's interstitial ad listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdShow();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
    void onAdReady();
    void onAdClick();
    void onAdClose();
}
