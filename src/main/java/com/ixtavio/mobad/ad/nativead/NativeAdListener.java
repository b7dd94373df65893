package com.ixtavio.mobad.ad.nativead;

/**
 * Events of a mediated native ad. The adapters name show and click in two ways; both reach the same
 * callbacks.
 */
public interface NativeAdListener {
    void onAdExposed();

    void onAdClicked();

    void onAdError(int code, String msg);

    /**
     * Forwards to onAdExposed, so both names reach one callback unless an implementer overrides
     * this one.
     */
    default void onAdShow() {
        onAdExposed();
    }

    default void onAdClick() {
        onAdClicked();
    }
}
