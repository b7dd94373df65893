// Stand-in for the ad network SDK's advance native ad: the app draws the inventory's ad in its own
// container; the ad is shown when the container goes on screen and clicked on the bound views.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;
    private boolean destroyed;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                final String[] ad = MobAdManager.getInstance().fill(posId);
                if (ad == null) {
                    listener.onAdFailed(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId));
                    return;
                }
                listener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(new Data(ad)));
            }
        });
    }

    public void destroyAd() { destroyed = true; }

    private class Data implements INativeAdvanceData {
        private final String[] ad;
        private INativeAdvanceInteractListener interact;
        private boolean released;

        Data(String[] ad) { this.ad = ad; }

        @Override
        public boolean isAdValid() { return !destroyed && !released; }

        @Override
        public String getTitle() { return ad[0]; }

        @Override
        public String getDesc() { return ad[1]; }

        @Override
        public String getClickBnText() { return "Open"; }

        @Override
        public List<INativeAdFile> getIconFiles() { return NativeAd.files(ad[2]); }

        @Override
        public List<INativeAdFile> getImgFiles() { return NativeAd.files(ad[3]); }

        @Override
        public INativeAdFile getLogoFile() { return NativeAd.files(MobAdManager.url("logo.png")).get(0); }

        @Override
        public int getCreativeType() { return "1".equals(ad[4]) ? 13 : 3; }

        @Override
        public void release() { released = true; }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interact != null && !released) interact.onClick();
                    }
                });
            }
            MobAdManager.onAttach(container, new Runnable() {
                @Override
                public void run() {
                    if (interact != null && !released) interact.onShow();
                }
            });
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) { interact = listener; }

        /** The stand-in plays no video, so no play events come (the callers only log them). */
        @Override
        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener media) {}
    }
}
