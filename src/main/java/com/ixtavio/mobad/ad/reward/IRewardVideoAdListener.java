/*
 * Declares the callbacks of a reward video ad: load result, show, click and close with a position,
 * dismissal, reward and video end.
 */
package com.ixtavio.mobad.ad.reward;

/**
 * Events of a reward video ad.
 */
public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick(long position);

    void onAdClose(long position);

    void onAdDismissed();

    /**
     * Reward data is passed as varargs, so it may be empty.
     */
    void onReward(Object... data);

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);
}
