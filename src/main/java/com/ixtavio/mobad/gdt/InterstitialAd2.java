/*
 * Wraps the SDK's unified interstitial ad behind BaseAd. load creates the SDK ad and its
 * InterstitialAdListener on the first call, stamps loadStartTime and starts a load. show displays
 * the ad, so it needs a prior load, because interstitialAd is only created in load. The listener
 * reads slotId, loadStartTime and clicked from this object and writes clicked.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.AdEventListener;
import com.ixtavio.mobad.statead.BaseAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * @Desc GDT 插屏广告
 */
public final class InterstitialAd2 extends BaseAd {

    private String sourceTag;
    private String placementId;
    private Activity activity;
    private UnifiedInterstitialAD interstitialAd;
    private InterstitialAdListener adListener;
    String slotId;
    long loadStartTime;

    /**
     * Set by the listener on each click and cleared by its reset task after each successful load.
     * Its value decides whether a click report is flagged as the first.
     */
    volatile boolean clicked = false;

    public InterstitialAd2(Activity activity, String sourceTag, String slotId, String placementId, int adSourceType,
                           AdEventListener listener) {
        super(adSourceType, listener);
        this.activity = activity;
        this.slotId = slotId;
        this.placementId = placementId;
        this.sourceTag = sourceTag;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (interstitialAd != null) {
            // The SDK ad is closed before it is destroyed. Nulling the field afterwards makes the
            // next load build a new ad and listener.
            interstitialAd.close();
            interstitialAd.destroy();
        }

        interstitialAd = null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean load(final String loadType) {
        // The ad object and its listener are created once and reused; the listener takes the load
        // type of each load.
        if (null == interstitialAd) {
            interstitialAd = new UnifiedInterstitialAD(activity, placementId, adListener = new InterstitialAdListener(this, loadType));
        }
        adListener.loadType = loadType;
        loadStartTime = System.currentTimeMillis();
        interstitialAd.loadAD();
        return true;
    }

    @Override
    public boolean show() {
        interstitialAd.show();
        return true;
    }
}
