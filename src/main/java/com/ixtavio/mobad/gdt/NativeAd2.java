/*
 * Loads self-rendered native ads through the SDK's unified native ad and wraps each result as a
 * NativeAdvanceData. The constructor configures the SDK ad once and registers this object as its
 * listener, so onADLoaded and onNoAD arrive here. load stores the tag and start time that those
 * callbacks use for reporting, then requests loadCount ads. Every wrapper shares the same logo
 * asset built from iconUrl.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.conn.NetworkTool;
import com.ixtavio.mobad.ad.nativead.ImageAsset;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.UrlImageAsset;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.BaseNativeAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc GDT 原生广告
 */
public class NativeAd2 extends BaseNativeAd implements NativeADUnifiedListener {

    private static final String TAG = "GDTNativeAd";
    private final int maxVideoDuration = 60;
    private final int mobilePlayPolicy = 2;
    private final int containerRenderType = 1;
    private final int loadCount = 1;
    private NativeUnifiedAD nativeAd;
    private Context context;
    private String placementId;

    private String adTag;
    private String slotId;
    private ImageAsset adIcon;
    private long loadStartTime;

    public NativeAd2(Context context, String slotId, String placementId,
                     String iconUrl, AdRequestParams adRequestParams) {
        super(adRequestParams);
        this.context = context;
        this.slotId = slotId;
        this.placementId = placementId;

        this.nativeAd = new NativeUnifiedAD(context, placementId, this);
        this.nativeAd.setMaxVideoDuration(maxVideoDuration);
        /*
         * 移动数据下是否可以播放视频
         */
        boolean isWifi = NetworkTool.isWifi(context);
        // The network type is read once, at construction. On Wi-Fi the policy is 1, otherwise
        // mobilePlayPolicy (2). A later network change does not alter it for this object.
        this.nativeAd.setVideoPlayPolicy(isWifi ? 1 : mobilePlayPolicy);
        this.nativeAd.setVideoADContainerRender(containerRenderType);
        String logoUrl = iconUrl;
        // A null or empty iconUrl becomes "", so the shared logo asset never holds a null URL.
        if (TextUtils.isEmpty(iconUrl)) {
            logoUrl = "";
        }
        adIcon = new UrlImageAsset(logoUrl, "");
    }

    @Override
    public void destroy() {
        super.destroy();
        // With nativeAd nulled, load can no longer be used on this object after destroy.
        this.nativeAd = null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean load(String adTag) {
        // The tag passed to load is used as the load type in the success and failure reports.
        this.adTag = adTag;
        loadStartTime = System.currentTimeMillis();
        this.nativeAd.loadData(loadCount);
        return true;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        LogTool.debug(TAG, "GDTNativeAd onADLoaded");
        ReportManager.getInstance().reportLoadSuccess(slotId, "gdt", adTag, System.currentTimeMillis() - loadStartTime);
        // A null list leaves adapters null, and null is submitted. An empty list submits an empty
        // list. Success is reported in both cases.
        List<NativeAdData> adapters = null;
        if (null != list) {
            adapters = new ArrayList<>();
            for (NativeUnifiedADData data : list) {
                // Each wrapper registers itself as its SDK data's event listener in its
                // constructor.
                adapters.add(new NativeAdvanceData(context, data, slotId, adIcon));
            }
        }
        submitTask(new NativeAdCallback(this), adapters);
    }

    @Override
    public void onNoAD(final AdError adError) {
        LogTool.debug(TAG, "GDTNativeAd onNoAD msg=" + adError.getErrorMsg());
        ReportManager.getInstance().reportLoadFail(slotId, "gdt", adTag, adError.getErrorCode(), System.currentTimeMillis() - loadStartTime);
        // The listener gets the mapped code, while the report keeps the raw SDK code.
        notifyError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt error msg:" + adError.getErrorMsg());
    }
}
