// Stand-in for the ad network SDK's reward video listener.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();
    void onAdFailed(int code, String msg);
    void onAdFailed(String msg);
    void onAdClick(long clickTime);
    void onVideoPlayStart();
    void onVideoPlayComplete();
    void onVideoPlayError(String msg);
    void onVideoPlayClose(long playTime);
    void onLandingPageOpen();
    void onLandingPageClose();
    void onReward(Object... args);
}
