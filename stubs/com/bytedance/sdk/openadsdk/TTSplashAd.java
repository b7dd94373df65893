// Stand-in for the ad network SDK's splash ad: holds the splash view given to it and the
// interaction listener, through which the network's events are played.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTSplashAd {
    private final View splashView;
    private AdInteractionListener listener;

    public TTSplashAd(View splashView) {
        this.splashView = splashView;
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public AdInteractionListener getListener() {
        return listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int interactionType);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
