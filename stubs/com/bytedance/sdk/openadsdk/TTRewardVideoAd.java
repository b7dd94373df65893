// Stand-in for the ad network SDK's reward video: records show and keeps the interaction listener,
// through which the network's events are played.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final int interactionType;
    private RewardAdInteractionListener listener;
    private Activity shownIn;

    public TTRewardVideoAd(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * This only records the activity; the SDK plays the video here, while this stub shows nothing
     * and fires no event.
     */
    public void showRewardVideoAd(Activity activity) {
        shownIn = activity;
    }

    public RewardAdInteractionListener getListener() {
        return listener;
    }

    public Activity getShownIn() {
        return shownIn;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }
}
