// Stand-in for the ad network SDK's full-screen video: records show and the download bar setting
// and keeps the interaction listener, through which the network's events are played.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private final int interactionType;
    private FullScreenVideoAdInteractionListener listener;
    private boolean showDownLoadBar;
    private Activity shownIn;

    public TTFullScreenVideoAd(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDownLoadBar(boolean show) {
        showDownLoadBar = show;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * Only records the activity. The SDK opens its own full-screen player here.
     */
    public void showFullScreenVideoAd(Activity activity) {
        shownIn = activity;
    }

    public FullScreenVideoAdInteractionListener getListener() {
        return listener;
    }

    public boolean isShowDownLoadBar() {
        return showDownLoadBar;
    }

    public Activity getShownIn() {
        return shownIn;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
