package com.ixtavio.mobad.ad.nativead;

/**
 * Exposure, click and error events of a content feed ad.
 */
public interface AdInteractionListener {
    /**
     * Unlike the content package's listener of the same name, this one also reports exposure.
     */
    void onExposure();

    void onClick();

    void onError(int code, String msg);
}
