// Stand-in for the ad network SDK's portrait splash: made on construction, it covers the activity
// with the app title and the ad; it ends on skip or after MobAdManager.SPLASH_MS.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd {
    private boolean ended;

    public SplashAd(final Activity activity, final String posId, final ISplashAdListener listener, final SplashAdParams params) {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (ended) return;
                String[] ad = MobAdManager.getInstance().fill(posId);
                if (ad == null) {
                    listener.onAdFailed(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId));
                    return;
                }
                final View[] frame = new View[1];
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        if (ended) return;
                        ended = true;
                        MobAdManager.uncover(frame[0]);
                        listener.onAdDismissed();
                    }
                };
                String[] shown = {params.title + " " + params.desc + ": " + ad[0], ad[1]};
                frame[0] = MobAdManager.cover(activity, MobAdManager.card(activity, shown, Color.rgb(200, 40, 60), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { listener.onAdClick(); }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { dismiss.run(); }
                }));
                listener.onAdShow();
                MobAdManager.postDelayed(dismiss, MobAdManager.SPLASH_MS);
            }
        });
    }

    public void destroyAd() { ended = true; }
}
