// Stand-in for the ad network SDK's template native ad: the SDK draws the ad (a card with a close
// button); render() reports whether it could.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

public class NativeTempletAd {
    private final Context context;
    private final String posId;
    private final INativeTempletAdListener listener;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                String[] ad = MobAdManager.getInstance().fill(posId);
                if (ad == null) {
                    listener.onAdFailed(new NativeAdError(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId)));
                    return;
                }
                listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(new AdView(ad)));
            }
        });
    }

    private class AdView implements INativeTempletAdView {
        private final View view;

        AdView(String[] ad) {
            view = MobAdManager.card(context, ad, Color.rgb(60, 140, 40), new View.OnClickListener() {
                @Override
                public void onClick(View v) { listener.onAdClick(AdView.this); }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) { listener.onAdClose(AdView.this); }
            });
            MobAdManager.onAttach(view, new Runnable() {
                @Override
                public void run() { listener.onAdShow(AdView.this); }
            });
        }

        @Override
        public View getAdView() { return view; }

        @Override
        public void render() {
            MobAdManager.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() == null) listener.onRenderSuccess(AdView.this);
                    else listener.onRenderFailed(new NativeAdError(MobAdManager.ERR_NO_FILL, "already shown"), AdView.this);
                }
            });
        }
    }
}
