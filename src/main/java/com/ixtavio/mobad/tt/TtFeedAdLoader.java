/*
 * Loads a batch of feed ads through the ad SDK and passes them to BaseNativeAd as NativeAdData
 * wrappers. The constructor stores the slot settings and a logo asset that is later shared by all
 * the wrappers. load builds the AdSlot, records the start time and registers a listener; it
 * returns true before any result exists. On error the elapsed time is reported as a load failure
 * and notifyError is called. On success the elapsed time is reported, each non-null TTFeedAd is
 * wrapped in a TtNativeAdData, and the list goes to submitTask.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.ImageAsset;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.UrlImageAsset;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 原生广告
 */
public class TtFeedAdLoader extends BaseNativeAd {

    static final String TAG = "TTNativeAd";


    private Context context;
    String posId;
    private String codeId;
    private int imageWidth;
    private int imageHeight;
    private TTAdNative adNative;
    /**
     * Set just before the request so both callbacks can report latency in milliseconds, e.g. a
     * start at 1000 and a callback at 1450 reports 450.
     */
    long loadStartTime;
    /**
     * Shared by every TtNativeAdData this loader creates, so all ads in a batch return the same
     * logo asset.
     */
    ImageAsset adLogo;

    public TtFeedAdLoader(Context context, String posId, String codeId, TTAdNative adNative, int width, int height, String logoUrl, AdRequestParams adRequestParams) {
        super(adRequestParams);
        this.context = context;
        this.posId = posId;
        this.codeId = codeId;
        this.adNative = adNative;
        imageWidth = width;
        imageHeight = height;
        // A null or empty logoUrl falls back to the built-in default URL, and the second
        // UrlImageAsset argument is always empty.
        this.adLogo = new UrlImageAsset(TextUtils.isEmpty(logoUrl) ? "https://static.example/union/adlogo/tt.png" : logoUrl, "");
    }


    @Override
    public final void destroy() {
        // Clearing adNative makes any later load call throw.
        super.destroy();
        adNative = null;
    }

    @Override
    public final boolean load(final String reportKey) {
        // Asks for up to three ads per call, allows deep links, and requests images at the width
        // and height given to the constructor.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(3)
                .build();
        loadStartTime = System.currentTimeMillis();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogTool.d(TAG, "TTNativeAd onError msg=" + message);
                ReportManager.getInstance().reportLoadFail(posId, "pangolin", reportKey, code, System.currentTimeMillis() - loadStartTime);
                notifyError(code, message);
            }

            @Override
            public void onFeedAdLoad(final List<TTFeedAd> list) {
                LogTool.d(TAG, "TTNativeAd onFeedAdLoad");
                ReportManager.getInstance().reportLoadSuccess(posId, "pangolin", reportKey, System.currentTimeMillis() - loadStartTime);
                // A null SDK list stays null rather than becoming empty, so submitTask receives
                // null. Null entries in a non-null list are dropped, e.g. [a, null, b] yields two
                // wrappers.
                List<NativeAdData> ads = list == null ? null : new ArrayList<NativeAdData>();
                if (list != null) {
                    for (TTFeedAd ttNativeAd : list) {
                        if (ttNativeAd != null) {
                            ads.add(new TtNativeAdData(ttNativeAd, posId, adLogo));
                        }
                    }
                }
                // The callable only yields TRUE, and the wrapped ads are passed to submitTask
                // beside it.
                submitTask(new Callable() {
                    public Object call() throws Exception {
                        return Boolean.TRUE;
                    }
                }, ads);

            }
        });

        // Only means the request was issued; success or failure arrives later through the
        // listener.
        return true;
    }

    @Override
    public final int getType() {
        return 0;
    }
}
