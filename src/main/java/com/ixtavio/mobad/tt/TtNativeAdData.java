/*
 * Wraps a single SDK native ad as NativeAdData. Text and image getters read from the SDK ad.
 * bindToView and bindMediaView register views for clicks and place the SDK ad view, and one
 * AdInteractionListener turns SDK clicks and shows into ReportManager reports and NativeAdListener
 * callbacks. bindToView must run before bindMediaView, because bindMediaView fails through the
 * video listener while bindContainer is unset and it reuses the click views that bindToView
 * collected. Icon and image lists are built on first request and cached once they are non-null.
 * The shown and clicked flags keep exposure to a single report and mark only the first click as
 * first.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.ImageAsset;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.UrlImageAsset;
import com.ixtavio.mobad.ad.nativead.VideoAdListener;
import com.ixtavio.mobad.service.report.ReportManager;

import java.util.ArrayList;
import java.util.List;

public final class TtNativeAdData implements NativeAdData {

    private TTNativeAd nativeAd;
    String posId;
    NativeAdListener interactionListener;
    VideoAdListener videoListener;
    /**
     * The frame that received adView in bindMediaView; destroy removes adView from it.
     */
    private FrameLayout mediaContainer;
    /**
     * Set by bindToView; bindMediaView aborts with an error while this is still null.
     */
    private FrameLayout bindContainer;
    private List<ImageAsset> images;
    private List<ImageAsset> icons;
    private ImageAsset logo;
    private View adView;
    /**
     * Makes the exposure report and onAdShow happen at most once for this object.
     */
    boolean shown = false;
    /**
     * Only the first creative click is reported with a true first-click flag.
     */
    boolean clicked = false;
    /**
     * Collects the views from every bindToView call, repeats included, plus the media frame added
     * once. The list is passed as both the click views and the creative views.
     */
    private List<View> clickViews = new ArrayList<>();

    public TtNativeAdData(TTNativeAd ttNativeAd, String posId, ImageAsset logo) {
        this.nativeAd = ttNativeAd;
        this.logo = logo;
        this.posId = posId;
    }

    @Override
    public final String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public final void bindMediaView(Context context, FrameLayout frameLayout, VideoAdListener videoAdListener) {
        videoListener = videoAdListener;
        // A null frame or a missing earlier bindToView both abort with error 10210, delivered to
        // the video listener on the main looper when one is set.
        if (frameLayout == null || bindContainer == null) {
            LogTool.d("TTNativeAdData", "notifyOnAdFailed code=" + 10210 + ",msg=" + "MediaView constainer is null");
            if (videoListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        videoListener.onVideoError(10210, "MediaView constainer is null");
                    }
                });
            }
            return;
        }
        // A non-feed ad returns quietly here, without registering the media frame or setting a
        // video listener.
        if (nativeAd == null || !(nativeAd instanceof TTFeedAd)) {
            return;
        }
        if (clickViews != null) {
            if (!clickViews.contains(frameLayout)) {
                clickViews.add(frameLayout);
            }
            // Registers the bind container again with the media frame added, so taps on the video
            // area also go to onAdCreativeClick.
            nativeAd.registerViewForInteraction(bindContainer, clickViews, clickViews, adInteractionListener);
        }

        mediaContainer = frameLayout;
        ((TTFeedAd) nativeAd).setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoError");
                if (videoListener != null) {
                    // The message repeats the mapped code and puts the SDK's extra code after
                    // "error msg".
                    videoListener.onVideoError(TtErrorCode.toAdErrorCode(errorCode),
                            "tt errorCode:" + TtErrorCode.toAdErrorCode(errorCode) + ",error msg:" + extraCode);
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoAdStartPlay");
                if (videoListener != null) {
                    videoListener.onVideoStart();
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onProgressUpdate");
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                LogTool.d("TTNativeAdData", "TTNativeAdData onVideoAdComplete");
                if (videoListener != null) videoListener.onVideoComplete();
            }
        });

        // A null ad view leaves the frame untouched, although mediaContainer and the video
        // listener are already set.
        adView = nativeAd.getAdView();
        if (adView == null) return;
        // A detached view goes into the cleared frame. A view in another parent is moved, and a
        // view already in this frame is left as it is.
        if (adView.getParent() == null) {
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            return;
        }
        if (frameLayout != adView.getParent()) {
            ((ViewGroup) (adView.getParent())).removeView(adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }
    }

    @Override
    public final void bindToView(Context context, FrameLayout frameLayout, List<View> list) {
        // A null frame or list is ignored; otherwise the list is added to clickViews and
        // registered for both kinds of click.
        if (frameLayout == null || list == null)
            return;
        LogTool.d("TTNativeAdData", "bind to view");
        clickViews.addAll(list);
        bindContainer = frameLayout;
        nativeAd.registerViewForInteraction(frameLayout, list, list, adInteractionListener);
    }

    @Override
    public final void setInteractionListener(NativeAdListener nativeAdListener) {
        interactionListener = nativeAdListener;
    }

    /**
     * Shared by the registrations in bindToView and bindMediaView, so clicks and shows from either
     * path reach the same flags and listener.
     */
    private TTNativeAd.AdInteractionListener adInteractionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // Plain clicks are only logged; the report and onAdClick come only from creative
            // clicks.
            LogTool.d("TTNativeAdData", "TTNativeAdData onAdClicked");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            LogTool.d("TTNativeAdData", "TTNativeAdData onAdCreativeClick");
            ReportManager.getInstance().reportClick(posId, "pangolin", InteractionTypes.toActionType(ad.getInteractionType()), InteractionTypes.toTargetType(ad.getInteractionType()), !clicked);
            clicked = true;
            if (interactionListener != null) {
                // With a view, the callback is posted to that view's main looper and
                // interactionListener is checked again when it runs, since it may have been
                // replaced. Without a view it runs on the calling thread.
                if (view != null) {
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (interactionListener != null) interactionListener.onAdClick();
                        }
                    });
                } else {
                    interactionListener.onAdClick();
                }
            }

        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            LogTool.d("TTNativeAdData", "TTNativeAdData onAdShow");
            if (!shown) {
                // Since the flag was just checked as false, the exposure report's argument is
                // always true here.
                ReportManager.getInstance().reportExposure(posId, "pangolin", !shown);
                shown = true;
                if (interactionListener != null) interactionListener.onAdShow();
            }
        }
    };

    @Override
    public final String getDescription() {
        return nativeAd.getDescription();
    }

    @Override
    public final List<ImageAsset> getIconList() {
        // Cached once built; with no SDK icon the field stays null and the SDK is asked again on
        // the next call.
        if (icons != null) {
            return icons;
        }
        if (nativeAd.getIcon() != null) {
            icons = new ArrayList<>();
            icons.add(new UrlImageAsset(nativeAd.getIcon().getImageUrl(), ""));
        }
        return icons;
    }

    @Override
    public final List<ImageAsset> getImageList() {
        if (images != null) {
            return images;
        }

        List<TTImage> ttImages = nativeAd.getImageList();

        // A null SDK list leaves images null, so the next call asks again. Otherwise each TTImage
        // becomes one asset, in order.
        if (ttImages == null) {
            images = null;
        } else {
            images = new ArrayList<>();
            for (TTImage image : ttImages) {
                images.add(new UrlImageAsset(image.getImageUrl(), ""));
            }
        }
        return images;
    }

    @Override
    public final int getCreativeType() {
        // Maps SDK image modes to creative codes: 2 to 7, 3 to 6, 4 to 8, 5 to 13. Any other mode,
        // e.g. 1, returns 0.
        int adtype = 0;
        switch (nativeAd.getImageMode()) {
            case 2:
                adtype = 7;
                break;
            case 3:
                adtype = 6;
                break;
            case 4:
                adtype = 8;
                break;
            case 5:
                adtype = 13;
                break;
            default:
                break;
        }
        return adtype;
    }

    @Override
    public final ImageAsset getLogo() {
        return logo;
    }

    @Override
    public final boolean isAdValid() {
        return true;
    }

    @Override
    public final String getExtra() {
        return "";
    }

    @Override
    public final String getButtonText() {
        return nativeAd.getButtonText();
    }

    @Override
    public final void destroy() {
        // Only detaches adView from the media frame; the view registrations, listeners and cached
        // lists are kept.
        if (mediaContainer != null) {
            if (adView != null) {
                mediaContainer.removeView(adView);
            }
        }
    }
}
