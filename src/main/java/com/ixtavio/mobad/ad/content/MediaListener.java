package com.ixtavio.mobad.ad.content;

/**
 * Playback events of a content item's video.
 */
public interface MediaListener {
    void onStart();

    void onPause();

    void onComplete();

    /**
     * Errors carry only a message, unlike VideoAdListener, whose errors also carry a code.
     */
    void onError(String msg);
}
