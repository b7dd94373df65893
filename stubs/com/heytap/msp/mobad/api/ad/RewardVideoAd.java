// Stand-in for the ad network SDK's reward video: a card over the activity that "plays" for
// MobAdManager.VIDEO_MS; the reward comes only when the user keeps it open that long.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd {
    private final Context context;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private String[] ad;
    private boolean destroyed;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                ad = MobAdManager.getInstance().fill(posId);
                if (ad != null) listener.onAdSuccess();
                else listener.onAdFailed(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId));
            }
        });
    }

    public void showAd() {
        final String[] shown = ad;
        ad = null;
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (shown == null || destroyed) {
                    listener.onVideoPlayError("ad not ready");
                    return;
                }
                final long start = SystemClock.uptimeMillis();
                final boolean[] open = {true};
                final View[] frame = new View[1];
                frame[0] = MobAdManager.cover((Activity) context, MobAdManager.card(context, shown, Color.rgb(120, 40, 160), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { listener.onAdClick(SystemClock.uptimeMillis() - start); }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open[0] = false;
                        MobAdManager.uncover(frame[0]);
                        listener.onVideoPlayClose(SystemClock.uptimeMillis() - start);
                    }
                }));
                listener.onVideoPlayStart();
                MobAdManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!open[0]) return;
                        listener.onReward();
                        listener.onVideoPlayComplete();
                    }
                }, MobAdManager.VIDEO_MS);
            }
        });
    }

    public void destroyAd() { destroyed = true; }
}
