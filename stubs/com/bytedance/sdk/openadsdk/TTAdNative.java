// Stand-in for the ad network SDK's ad loader. It fetches nothing: it records each request's slot
// and listener, and the network's answers are played through those listeners.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {
    private AdSlot lastSlot;
    private RewardVideoAdListener rewardVideoAdListener;
    private SplashAdListener splashAdListener;
    private int splashTimeout;
    private FeedAdListener feedAdListener;
    private FullScreenVideoAdListener fullScreenVideoAdListener;

    /**
     * Every load method here only records its arguments: nothing is requested and no listener
     * method is called, unlike the SDK, which fetches an ad and answers through the listener.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        lastSlot = slot;
        rewardVideoAdListener = listener;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        lastSlot = slot;
        splashAdListener = listener;
        splashTimeout = timeoutMillis;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        lastSlot = slot;
        feedAdListener = listener;
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        lastSlot = slot;
        fullScreenVideoAdListener = listener;
    }

    public AdSlot getLastSlot() {
        return lastSlot;
    }

    public RewardVideoAdListener getRewardVideoAdListener() {
        return rewardVideoAdListener;
    }

    public SplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    public int getSplashTimeout() {
        return splashTimeout;
    }

    public FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }

    public FullScreenVideoAdListener getFullScreenVideoAdListener() {
        return fullScreenVideoAdListener;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
