// Stand-in for the ad network SDK's interstitial video: a card over the activity, shown once per load
// (no play-complete event: the caller only logs it).
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd {
    private final Activity activity;
    private final String posId;
    private final IInterstitialVideoAdListener listener;
    private String[] ad;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                ad = MobAdManager.getInstance().fill(posId);
                if (ad != null) listener.onAdReady();
                else listener.onAdFailed(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId));
            }
        });
    }

    /**
     * Only a static card is put over the activity, and no video plays, unlike the SDK; the
     * listener gets onAdShow, onAdClick and onAdClose only, and a second show without a new load
     * fails.
     */
    public void showAd() {
        final String[] shown = ad;
        ad = null;
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    listener.onAdFailed(MobAdManager.ERR_NO_FILL, "ad not ready");
                    return;
                }
                final View[] frame = new View[1];
                frame[0] = MobAdManager.cover(activity, MobAdManager.card(activity, shown, Color.rgb(20, 140, 120), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { listener.onAdClick(); }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobAdManager.uncover(frame[0]);
                        listener.onAdClose();
                    }
                }));
                listener.onAdShow();
            }
        });
    }
}
