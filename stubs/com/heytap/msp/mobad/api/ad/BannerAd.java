// Stand-in for the ad network SDK's banner ad: a card in the view it hands out, filled on loadAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final Activity activity;
    private final String posId;
    private final FrameLayout view;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
        view = new FrameLayout(activity);
    }

    public void setAdListener(IBannerAdListener listener) { this.listener = listener; }

    public View getAdView() { return view; }

    /**
     * The ad comes from MobAdManager's local inventory on the main looper, not from a network
     * request as in the SDK; after destroyAd a pending load does nothing.
     */
    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                String[] ad = MobAdManager.getInstance().fill(posId);
                if (ad == null) {
                    listener.onAdFailed(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId));
                    return;
                }
                listener.onAdReady();
                view.removeAllViews();
                view.addView(MobAdManager.card(activity, ad, Color.rgb(30, 90, 200), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { listener.onAdClick(); }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { listener.onAdClose(); }
                }));
                listener.onAdShow();
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
        view.removeAllViews();
    }
}
