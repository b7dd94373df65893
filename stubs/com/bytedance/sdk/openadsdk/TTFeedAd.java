// Stand-in for one feed ad of the ad network SDK (a native ad with video); video events are played
// through getVideoAdListener().
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.List;

public class TTFeedAd extends TTNativeAd {
    private VideoAdListener videoAdListener;

    public TTFeedAd(String title, String description, TTImage icon, List<TTImage> imageList, int imageMode,
                    String buttonText, int interactionType, View adView) {
        super(title, description, icon, imageList, imageMode, buttonText, interactionType, adView);
    }

    /**
     * The listener is only stored; this stub never calls it, whereas the SDK reports playback
     * events to it.
     */
    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public VideoAdListener getVideoAdListener() {
        return videoAdListener;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
