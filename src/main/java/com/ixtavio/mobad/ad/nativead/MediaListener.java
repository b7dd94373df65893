package com.ixtavio.mobad.ad.nativead;

/**
 * Playback events of a content feed ad's video.
 */
public interface MediaListener {
    /**
     * Video events of the content feed ad; the mediation adapters use VideoAdListener instead.
     */
    void onMediaComplete();

    void onMediaError(String msg);

    void onMediaStop();

    void onMediaPause();
}
