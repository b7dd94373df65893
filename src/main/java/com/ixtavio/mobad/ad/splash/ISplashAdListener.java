package com.ixtavio.mobad.ad.splash;

/**
 * Events of a splash ad.
 */
public interface ISplashAdListener {
    void onAdShow();

    void onAdFailed(int code, String msg);

    void onAdClick();

    /**
     * There is no load-ready event; the first success signal is onAdShow.
     */
    void onAdDismissed();
}
