package com.ixtavio.mobad.ad.nativead;

/**
 * Video events of a mediated native ad. The adapters name completion in two ways; both reach
 * {@link #onVideoComplete()}.
 */
public interface VideoAdListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int code, String msg);

    /**
     * Alias for adapters that use this name; it forwards straight to onVideoComplete.
     */
    default void onVideoCompleted() {
        onVideoComplete();
    }
}
