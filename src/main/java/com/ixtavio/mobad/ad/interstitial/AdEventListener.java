package com.ixtavio.mobad.ad.interstitial;

/**
 * Events of an interstitial ad: loaded or failed, then shown, clicked and closed.
 */
public interface AdEventListener {
    void onAdReady();

    /**
     * Sent in place of onAdReady when the load fails.
     */
    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
