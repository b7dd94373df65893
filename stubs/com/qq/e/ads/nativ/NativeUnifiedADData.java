// Stand-in for one self-render ad of the ad network SDK: it holds the material given to its
// constructor and records what the app binds; events are played through getEventListener().
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * The constructor fixes the ad's material, and the bind and lifecycle calls only store arguments
 * or bump counters for the added getters to read back.
 */
public class NativeUnifiedADData {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final List<String> imgList;
    private final int adPatternType;
    private final boolean appAd;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private MediaView boundMediaView;
    private List<View> clickViews;
    private int resumeCount;
    private boolean destroyed;

    public NativeUnifiedADData(String title, String desc, String iconUrl, String imgUrl, List<String> imgList,
                               int adPatternType, boolean appAd) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.imgList = imgList;
        this.adPatternType = adPatternType;
        this.appAd = appAd;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        boundMediaView = mediaView;
        mediaListener = listener;
    }

    /**
     * Only the click views are kept: the context, container and logo layout are ignored, whereas
     * the SDK attaches the ad to the container.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        this.clickViews = clickViews;
    }

    public void resume() {
        resumeCount++;
    }

    public void destroy() {
        destroyed = true;
    }

    public NativeADEventListener getEventListener() {
        return eventListener;
    }

    public NativeADMediaListener getMediaListener() {
        return mediaListener;
    }

    public MediaView getBoundMediaView() {
        return boundMediaView;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
