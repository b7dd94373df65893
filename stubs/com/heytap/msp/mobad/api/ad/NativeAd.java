// Stand-in for the ad network SDK's self-rendered native ad: hands the inventory's texts and
// picture urls to the app, which draws them and reports show and click.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String posId;
    private final INativeAdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** A list of one file for the url, or an empty list. */
    static List<INativeAdFile> files(final String url) {
        List<INativeAdFile> l = new ArrayList<>();
        if (url != null) l.add(new INativeAdFile() {
            @Override
            public String getUrl() { return url; }
        });
        return l;
    }

    public void loadAd() {
        MobAdManager.post(new Runnable() {
            @Override
            public void run() {
                final String[] ad = MobAdManager.getInstance().fill(posId);
                if (ad == null) {
                    listener.onAdFailed(new NativeAdError(MobAdManager.ERR_NO_FILL, MobAdManager.failMsg(posId)));
                    return;
                }
                listener.onAdSuccess(Collections.<INativeAdData>singletonList(new INativeAdData() {
                    @Override
                    public boolean isAdValid() { return !destroyed; }

                    @Override
                    public String getTitle() { return ad[0]; }

                    @Override
                    public String getDesc() { return ad[1]; }

                    @Override
                    public List<INativeAdFile> getIconFiles() { return files(ad[2]); }

                    @Override
                    public List<INativeAdFile> getImgFiles() { return files(ad[3]); }

                    @Override
                    public void onAdShow(View view) { android.util.Log.i("NativeAd", "show " + posId); }

                    @Override
                    public void onAdClick(View view) { android.util.Log.i("NativeAd", "click " + posId); }
                }));
            }
        });
    }

    public void destroyAd() { destroyed = true; }
}
