package com.ixtavio.mobad.ad.nativead;

/**
 * What a native ad request carries besides its ids: the listener its loaded ads go to.
 */
public class AdRequestParams {
    /**
     * The only value carried; getLoadListener returns this same object.
     */
    private final AdLoader.AdLoadListener loadListener;

    public AdRequestParams(AdLoader.AdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public AdLoader.AdLoadListener getLoadListener() {
        return loadListener;
    }
}
