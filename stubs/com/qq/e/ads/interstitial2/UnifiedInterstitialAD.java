// Stand-in for the ad network SDK's interstitial ad. It fetches nothing: it records the calls,
// and the network's answers are played through its listener (getLast().getListener()).
package com.qq.e.ads.interstitial2;

import android.app.Activity;

public class UnifiedInterstitialAD {
    private static UnifiedInterstitialAD last;
    private final UnifiedInterstitialADListener listener;
    private int loadCount;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
        last = this;
    }

    /** The ad created last. */
    public static UnifiedInterstitialAD getLast() {
        return last;
    }

    public void loadAD() {
        loadCount++;
    }

    public void show() {
        shown = true;
    }

    public void close() {
        shown = false;
    }

    public void destroy() {
        destroyed = true;
    }

    public UnifiedInterstitialADListener getListener() {
        return listener;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
