/*
 * Adapts one SDK NativeUnifiedADData to NativeAdData. The constructor registers this object as the
 * data's event listener and builds a fixed VideoOption and a VideoContainer holding one MediaView.
 * bindVideoView moves that container into the caller's frame and binds the media view, with
 * MediaListenerAdapter forwarding video events to videoListener. Text, images and ad type are read
 * from the SDK data; icon and image lists are built on first use and cached. Click and exposure
 * events go to ReportManager and to the listener set by setEventListener.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.ImageAsset;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.UrlImageAsset;
import com.ixtavio.mobad.ad.nativead.VideoAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc GDT 自渲染广告
 */
public final class NativeAdvanceData implements NativeAdData, NativeADEventListener {

    /**
     * Ensures that exposure is reported and forwarded only once per object.
     */
    private boolean exposed = false;
    /**
     * Only affects the first-click flag in the report; every click is still forwarded.
     */
    private boolean clicked = false;
    private int autoPlayPolicy = 0;
    private boolean autoPlayMuted = true;
    private boolean needCoverImage = true;
    private boolean needProgressBar = true;
    private boolean enableDetailPage = true;
    private boolean enableUserControl = false;
    /**
     * Built once from the fields above in the constructor, so changing those fields later has no
     * effect on playback.
     */
    private VideoOption videoOption;

    public NativeUnifiedADData nativeData;
    private NativeAdListener eventListener;

    private List<ImageAsset> iconList;
    private List<ImageAsset> imageList;
    private ImageAsset logoInfo;
    private String slotId;
    private VideoContainer videoContainer;
    private MediaView mediaView;
    /**
     * Package-private because MediaListenerAdapter and ErrorReportTask read it directly.
     */
    VideoAdListener videoListener;

    public NativeAdvanceData(Context context, NativeUnifiedADData unifiedADData,
                             String slotId, ImageAsset icon) {
        this.nativeData = unifiedADData;
        this.logoInfo = icon;

        this.nativeData.setNativeAdEventListener(this);
        this.slotId = slotId;

        videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(autoPlayMuted)
                .setAutoPlayPolicy(autoPlayPolicy)
                .setNeedCoverImage(needCoverImage)
                .setNeedProgressBar(needProgressBar)
                .setEnableDetailPage(enableDetailPage)
                .setEnableUserControl(enableUserControl)
                .build();
        videoContainer = new VideoContainer(context);
        mediaView = new MediaView(context);
        videoContainer.addView(mediaView);
        // When the container signals a resume, VideoResumeCallback resumes the SDK data.
        videoContainer.setCallback(new VideoResumeCallback(this));
    }

    @Override
    public String getTitle() {
        return nativeData.getTitle();
    }

    @Override
    public void bindVideoView(Context context, FrameLayout frameLayout, VideoAdListener listener) {
        // A null context returns before the listener is stored, so no error is reported either.
        if (null == context) {
            return;
        }
        // The listener is stored before the frame check so that ErrorReportTask can read it.
        videoListener = listener;
        if (null == frameLayout) {
            String msg = "MediaView constainer is null";
            LogTool.warn("GDTNativeAdvanceData", "bindMediaView but frameLayout is null");
            LogTool.debug("GDTNativeAdvanceData", "notifyOnAdFailed code=" + 10210 + ",msg=" + msg);
            if (null != videoListener) {
                // Posting to the main looper delivers the error on the main thread, after
                // bindVideoView has returned.
                new Handler(Looper.getMainLooper()).post(new ErrorReportTask(this, msg));
            }
            return;
        }
        if (null == nativeData) {
            LogTool.warn("GDTNativeAdvanceData", "bindMediaView but mNativeData is null");
            return;
        }
        frameLayout.removeAllViews();
        // A view can have only one parent, and Android throws if it is added while still attached.
        // The shared container is therefore detached from any earlier frame first.
        if (null != videoContainer.getParent()) {
            ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
        }
        frameLayout.addView(videoContainer);
        // A new adapter is created on each bind, and all of them forward to the current
        // videoListener.
        nativeData.bindMediaView(mediaView, videoOption, new MediaListenerAdapter(this));
    }

    @Override
    public void bindView(Context context, FrameLayout container, List<View> clickableViewList) {
        // container must actually be a NativeAdContainer, otherwise the cast throws
        // ClassCastException.
        nativeData.bindAdToView(context, (NativeAdContainer) container, null, clickableViewList);
    }

    @Override
    public void setEventListener(NativeAdListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public String getDesc() {
        return nativeData.getDesc();
    }

    @Override
    public List<ImageAsset> getIcons() {
        // When the icon URL is empty, iconList stays null and null is returned, so the check runs
        // again on the next call.
        if (null != iconList) {
            return iconList;
        }
        if (!TextUtils.isEmpty(nativeData.getIconUrl())) {
            iconList = new ArrayList<>();
            iconList.add(new UrlImageAsset(nativeData.getIconUrl(), ""));
        }
        return iconList;
    }

    @Override
    public List<ImageAsset> getImages() {
        if (null != imageList) {
            return imageList;
        }
        // Pattern 3 builds the list from getImgList; any other pattern uses the single getImgUrl.
        // The list is never null and is cached even when empty.
        if (3 == nativeData.getAdPatternType()) {
            // 图片地址
            imageList = new ArrayList<>();
            if (null != nativeData.getImgList()) {
                for (String url : nativeData.getImgList()) {
                    imageList.add(new UrlImageAsset(url, ""));
                }
            }
        } else {
            imageList = new ArrayList<>();
            if (!TextUtils.isEmpty(nativeData.getImgUrl())) {
                imageList.add(new UrlImageAsset(nativeData.getImgUrl(), ""));
            }
        }
        return imageList;
    }

    @Override
    public int getAdType() {
        // SDK pattern types are mapped to this module's ad types: 1 gives 3, 2 gives 13, 3 gives
        // 8, 4 gives 6, and any other value gives 0.
        switch (nativeData.getAdPatternType()) {
            case 1:
                return 3;
            case 2:
                return 13;
            case 3:
                return 8;
            case 4:
                return 6;
            default:
                return 0;
        }
    }

    @Override
    public ImageAsset getLogo() {
        return this.logoInfo;
    }

    @Override
    public boolean isVideoAd() {
        // 13 is the video ad type, mapped from pattern 2 in getAdType.
        return 13 == getAdType();
    }

    @Override
    public String getAdvertiser() {
        return "";
    }

    @Override
    public String getCtaText() {
        // App ads get "点击下载" (click to download); all others get "点击查看" (click to view).
        if (nativeData.isAppAd()) {
            return "点击下载";
        }
        return "点击查看";
    }

    @Override
    public void destroy() {
        // Clearing eventListener stops later SDK click, error and exposure events from reaching
        // the caller.
        eventListener = null;
        if (null != nativeData) {
            nativeData.destroy();
        }
    }

    @Override
    public void onADClicked() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADClicked");
        ReportManager.getInstance().reportClick(slotId, "gdt", "1", "1", !clicked);
        clicked = true;
        if (null != eventListener) {
            eventListener.onAdClicked();
        }
    }

    @Override
    public void onADError(AdError adError) {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADError msg=" + adError.getErrorMsg());
        if (null != eventListener) {
            eventListener.onAdError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt error msg:" + adError.getErrorMsg());
        }
    }

    @Override
    public void onADExposed() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADExposed");
        // Only the first exposure is reported and forwarded; later ones are only logged.
        if (!exposed) {
            ReportManager.getInstance().reportExposure(slotId, "gdt", !exposed);
            exposed = true;
            if (null != eventListener) {
                eventListener.onAdExposed();
            }
        }
    }

    @Override
    public void onADStatusChanged() {
        LogTool.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADStatusChanged");
    }
}
