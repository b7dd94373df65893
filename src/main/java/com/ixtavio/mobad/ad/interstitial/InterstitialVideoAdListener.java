package com.ixtavio.mobad.ad.interstitial;

/**
 * Events of an interstitial video ad: those of an interstitial, and the end of its video.
 */
public interface InterstitialVideoAdListener extends AdEventListener {
    /**
     * The only event added to those of an interstitial ad.
     */
    void onVideoComplete();
}
