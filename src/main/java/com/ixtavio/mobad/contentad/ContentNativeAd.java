/*
 * Wraps one loaded ad record as native ad data for the host app. It exposes the ad's text, images,
 * logo, style and button label, and ties the ad to host views. bindClickView records touch points,
 * installs a visibility child view whose listener tracks attach and window-visible state, and sets
 * click handlers that pass the ad to the shared interaction handler. bindMediaView builds a video
 * area covered by an image and a play icon. The attach and show callbacks report exposure once and
 * try autoplay, and the player listener restores the cover and reports play progress per quarter.
 * Validity is a deadline taken from the constructor's timeout.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.conn.NetworkTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.ad.nativead.AdInteractionListener;
import com.ixtavio.mobad.ad.nativead.MediaListener;
import com.ixtavio.mobad.ad.nativead.NativeAdContainer;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.ImageAsset;
import com.ixtavio.mobad.ad.nativead.UrlImageAsset;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.Mat;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告对象
 */
public final class ContentNativeAd implements NativeAdData {

    //广告对象
    Ad ad;

    //上下文
    Context context;

    //广告样式
    int adStyle;

    //上报key
    String reportKey;

    //会话key
    private String sessionKey;

    //report
    ContentStatisticsReporter reporter;

    //request count for report
    long wheelBrush;

    //广告是否已曝光
    boolean exposed = false;

    //是否已交互
    boolean interactionDone = false;

    //是否在attach窗口
    boolean attached = false;

    //是否在window可见
    boolean windowVisible = false;

    //视频是否播放完成
    boolean videoFinished = false;

    //到期时间
    private long expireTime;

    //主线程handler
    Handler mainHandler = null;

    //监听器
    MediaListener mediaListener = null;

    //交互监听器
    AdInteractionListener interactionListener;

    //素材图片列表
    private List<ImageAsset> imageAssets;

    //logoAsset
    private ImageAsset logoAsset;

    //封面布局
    RelativeLayout mediaContainer = null;

    //封面
    ImageView coverImage = null;

    //视频窗口
    ViewGroup videoContainer = null;

    //可见性监听
    public VisibilityView.VisibilityListener viewListener = new VisibilityView.VisibilityListener() {

        @Override
        public void onDetached() {
            // Video is stopped only on an attached-to-detached change, so a repeated detach does
            // not stop it again; the stop uses the token from the last play call.
            boolean wasAttached = attached;
            attached = false;
            if (wasAttached && hasVideo()) {
                VideoPlayer.getInstance().stop(playToken, ad.videoUrl);
            }
        }

        @Override
        public void onAttached() {
            // attached is set before tryAutoPlay and the exposure check because both depend on
            // isReady. onShown runs the same block, so whichever callback completes the
            // attached-and-visible pair reports exposure, and the exposed flag keeps it to one
            // report.
            attached = true;
            tryAutoPlay();
            if (isReady() && !exposed) {
                reporter.reportAdExposure(reportKey, wheelBrush, ad, adStyle);
                if (interactionListener != null) {
                    interactionListener.onExposure();
                }
                exposed = true;
            }
        }

        @Override
        public void onHidden() {
            boolean wasVisible = windowVisible;
            windowVisible = false;
            if (wasVisible && hasVideo()) {
                // A hidden window pauses the video; onShown's autoplay starts it again.
                VideoPlayer.getInstance().pause(playToken, ad.videoUrl);
            }
        }

        @Override
        public void onShown() {
            // Same as onAttached but for window visibility: after both flags are true, the first
            // of the two callbacks to run reports the exposure.
            windowVisible = true;
            tryAutoPlay();
            if (isReady() && !exposed) {
                reporter.reportAdExposure(reportKey, wheelBrush, ad, adStyle);
                if (interactionListener != null) {
                    interactionListener.onExposure();
                }
                exposed = true;
            }
        }
    };

    //触摸坐标集
    int[] touchPoints = new int[]{0, 0, 0, 0};

    //播放token
    long playToken = 0;

    //播放监听器
    VideoPlayer.PlayerListener playerListener = new VideoPlayer.PlayerListener() {

        // Starts at -1 so the first progress bucket, 0 (0-24%), is still higher and gets reported.
        private long lastPercent = -1;

        // Starts at 1 and grows to the largest duration seen; onCompletion passes it as both
        // progress and duration, so completion is reported as 100%.
        private long maxDuration = 1;

        @Override
        public void onRenderStart() {
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {
            // Completion brings the cover back over the video area, and videoFinished makes
            // onProgress report nothing more for this ad.
            showCover();
            videoFinished = true;
            reporter.reportAdPlay(reportKey, wheelBrush, ad, adStyle, maxDuration, maxDuration);
            if (mediaListener != null) {
                mediaListener.onMediaComplete();
            }
        }

        @Override
        public void onBufferEnd() {

        }

        @Override
        public void onError(int code, String message) {
            showCover();
            if (mediaListener != null) {
                mediaListener.onMediaError(message);
            }
        }

        @Override
        public void onStop() {
            // Resetting the bucket lets a later play report its quarters again from 0%.
            lastPercent = -1;
            if (mediaContainer != null) {
                mediaContainer.setVisibility(View.GONE);
            }
            if (mediaListener != null) {
                mediaListener.onMediaStop();
            }
        }

        @Override
        public void onProgress(long progress, long duration) {
            LogTool.info("play", progress + "," + duration + "," + lastPercent);
            // maxDuration is updated before the finished check, so it keeps growing even after
            // completion.
            maxDuration = Math.max(duration, maxDuration);
            if (videoFinished) {
                return;
            }
            // Progress is reported once per quarter: 30 s of 120 s gives 25%, bucket 1; an unknown
            // duration (0 or less) counts as 0%.
            long percent = duration > 0 ? 100 * progress / duration : 0;
            percent = percent / 25;
            // Only a higher bucket is reported: buckets 0,1,1,2 give three reports, and seeking
            // back from bucket 2 to 1 reports nothing.
            if (percent <= lastPercent) {
                return;
            }
            lastPercent = percent;
            reporter.reportAdPlay(reportKey, wheelBrush, ad, adStyle, progress, duration);

        }

        @Override
        public void onPause() {
            // Pausing shows the cover; the next attach or show callback can start playback again
            // through tryAutoPlay.
            showCover();
            if (mediaListener != null) {
                mediaListener.onMediaPause();
            }
        }

        @Override
        public void onRelease() {
            // Release hides the cover container like onStop, but leaves lastPercent as it is.
            if (mediaContainer != null) {
                mediaContainer.setVisibility(View.GONE);
            }
            if (mediaListener != null) {
                mediaListener.onMediaStop();
            }
        }
    };

    //是否自动播放过
    boolean autoPlayed = false;

    /**
     * timeout is in seconds and is added as milliseconds to elapsedRealtime, a clock that ignores
     * wall-clock changes: a timeout of 1800 expires 1,800,000 ms later. The handler targets the
     * main looper, so work posted from any thread runs on the UI thread.
     */
    ContentNativeAd(Context context, Ad ad, int adStyle, String reportKey, String sessionKey, long timeout, long wheelBrush, ContentStatisticsReporter reporter) {
        this.context = context;
        this.ad = ad;
        this.adStyle = adStyle;
        this.reportKey = reportKey;
        this.sessionKey = sessionKey;
        this.expireTime = timeout * 1000 + SystemClock.elapsedRealtime();
        this.wheelBrush = wheelBrush;
        this.reporter = reporter;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    //交互结果类型转换为监控类型
    private static MonitorEvent.ActionType toMonitorType(int type) {
        // Result types 2 and 3 both map to WEB_URL; any type outside 1-6 maps to OTHER.
        switch (type) {
            case 1:
                return MonitorEvent.ActionType.APP_SHOP;
            case 2:
                return MonitorEvent.ActionType.WEB_URL;
            case 3:
                return MonitorEvent.ActionType.WEB_URL;
            case 4:
                return MonitorEvent.ActionType.APP_HOME;
            case 5:
                return MonitorEvent.ActionType.DEEP_LINK;
            case 6:
                return MonitorEvent.ActionType.QA;
            default:
                return MonitorEvent.ActionType.OTHER;
        }
    }

    //检查状态是否已经可见
    final boolean isReady() {
        // Ready means the visibility callbacks last reported both attached to a window and window
        // shown.
        return attached && windowVisible;
    }

    //是否有视频信息
    final boolean hasVideo() {
        // The non-short-circuit & evaluates both sides; only style code "4" gives style 4, and the
        // video URL must be non-empty.
        return (getStyle() == 4) & !TextUtils.isEmpty(ad.videoUrl);
    }

    //绑定封面
    private void bindCover() {
        // The first material is the cover image; with no materials, or before bindMediaView has
        // created the image view, nothing is bound.
        if (ad.mats == null || ad.mats.size() <= 0 || coverImage == null) {
            return;
        }
        try {
            final Mat mat = ad.mats.get(0);
            // The tag holds the URL last requested for this view, so a view already showing that
            // URL's image is not reloaded.
            if (coverImage.getTag() != null && coverImage.getTag().equals(mat.url) && coverImage.getDrawable() != null) {
                return;
            }
            // The old image is cleared and the tag set before the load starts, so the cover stays
            // empty until the new bitmap arrives.
            coverImage.setImageDrawable(null);
            coverImage.setTag(mat.url);
            ContentImageLoader.getInstance().loadImage(context, coverImage, mat.url, mat.md5, new ContentImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(final String url, final Bitmap bitmap) {
                    // The bitmap is applied on the main thread, and only if the delivered URL
                    // matches the material that was requested.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mat.url.equals(url)) {
                                coverImage.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    // The loader fails on its pool thread; the view is only touched on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            coverImage.setImageDrawable(null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while starting the load is logged and swallowed; the cover just stays
            // empty.
            LogTool.infoWithException("", "", e);
        }
    }

    //显示封面
    final void showCover() {
        // Before bindMediaView there is no cover container, so nothing is shown.
        if (mediaContainer == null) {
            return;
        }
        mediaContainer.setVisibility(View.VISIBLE);
        bindCover();
    }

    //尝试自动播放
    final void tryAutoPlay() {
        // Nothing starts while the shared player is already playing. Outside Wi-Fi, playback needs
        // the ad's autoPlay flag set to true, and a null flag counts as false.
        if (isReady() && !VideoPlayer.getInstance().isPlaying()) {
            if (!NetworkTool.isWifi(context) && (ad.autoPlay == null || !ad.autoPlay)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The network and ready checks are repeated because state can change before
                    // the posted task runs; the returned token is kept for later stop and pause
                    // calls.
                    if ((NetworkTool.isWifi(context) || (ad.autoPlay != null && ad.autoPlay)) && isReady()) {
                        autoPlayed = true;
                        playToken = VideoPlayer.getInstance().play(context, ad.videoUrl, videoContainer, playerListener);
                    }
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return ad.title;
    }

    @Override
    public void bindClickView(Context context, NativeAdContainer container, List<View> list) {
        // Any missing argument or an empty view list reports error -1 and binds nothing.
        if (context == null || container == null || list == null || list.size() <= 0) {
            if (interactionListener != null) {
                interactionListener.onError(-1, "unknown error.");
            }
            return;
        }
        // The application context is kept, not the caller's context.
        this.context = context.getApplicationContext();
        // The listener returns false, so touches still reach child views and their click
        // listeners; it only records down and up coordinates for the click report.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoints[0] = (int) event.getX();
                    touchPoints[1] = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchPoints[2] = (int) event.getX();
                    touchPoints[3] = (int) event.getY();
                }
                return false;
            }
        });

        VisibilityView vv = null;
        //遍历孩子
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof VisibilityView) {
                vv = (VisibilityView) child;
                break;
            }
        }
        //如果没有visibilityView
        if (vv == null) {
            vv = new VisibilityView(context);
            container.addView(vv, 0, 0);
        }
        vv.setListener(viewListener);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the ad is ready get error 12001, and clicks after expiry get
                // 12002; neither is handled or reported.
                if (!isReady()) {
                    if (interactionListener != null) {
                        interactionListener.onError(12001, "ad has not show.");
                    }
                    return;
                }
                if (!isValid()) {
                    if (interactionListener != null) {
                        interactionListener.onError(12002, "ad has expired.");
                    }
                    return;
                }
                // When the interaction dialog closes, video resumes if the ad is still ready and
                // the player says the URL is playable.
                AdInteractionHandler.getInstance().handleAd(context, ad, reportKey, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isReady() && VideoPlayer.getInstance().isPlayable(ad.videoUrl)) {
                            playToken = VideoPlayer.getInstance().play(ContentNativeAd.this.context, ad.videoUrl, videoContainer, playerListener);
                        }
                    }
                }, playerListener, new AdInteractionHandler.ActionCallback() {
                    @Override
                    public void onResult(int type) {
                        LogTool.debug("", "handle interaction success type =" + type);
                        // Each successful result reports a click with the recorded touch points
                        // and the interactionDone value from before this click; the listener's
                        // onClick fires only for the first one.
                        reporter.reportAdClick(reportKey, wheelBrush, ad, adStyle, toMonitorType(type), touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3], interactionDone);
                        if (!interactionDone) {
                            interactionDone = true;
                            if (interactionListener != null) {
                                interactionListener.onClick();
                            }
                        }
                    }

                    @Override
                    public void onResultWithCode(int type, int code) {
                        LogTool.debug("", "handle interaction fail type =" + type + ", code =" + code);
                        // Failed interactions are reported only as a monitor event with the
                        // failure code; the listener is not told.
                        reporter.reportMonitorEvent(ad, adStyle, toMonitorType(type), code, touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3]);
                    }
                });
            }
        };
        // One shared click listener is set on every given view.
        for (View view : list) {
            if (list != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void bindMediaView(FrameLayout view, MediaListener listener) {
        // Only a video-style ad with a URL can bind a media view; anything else reports error -1.
        if (!hasVideo() || view == null) {
            if (interactionListener != null) {
                interactionListener.onError(-1, "fail bind media view");
            }
            return;
        }
        // Existing children are cleared so that rebinding does not stack layouts.
        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }

        this.mediaListener = listener;

        if (context == null) {
            context = view.getContext();
        }

        // Children added later draw on top: the video container sits underneath, and the cover
        // container with the image and a centered 40 dp play icon is above it.
        RelativeLayout container = new RelativeLayout(context);
        view.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoContainer = new RelativeLayout(context);
        container.addView(videoContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mediaContainer = new RelativeLayout(context);
        coverImage = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaContainer.addView(coverImage, lp);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(ScreenTool.dip2px(context, 40f), ScreenTool.dip2px(context, 40f));
        btnLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video_play));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mediaContainer.addView(imageView, btnLp);
        RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(mediaContainer, ml);

        // The cover shows first; autoplay is tried here only if the ad is already ready, otherwise
        // the visibility callbacks try it later.
        showCover();
        if (isReady()) {
            tryAutoPlay();
        }
    }

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public String getSubTitle() {
        return ad.subTitle;
    }

    @Override
    public List<ImageAsset> getImageList() {
        // The list is built once and cached. Style code "5" gives only the icon file, and other
        // codes give every material in order.
        if (imageAssets == null) {
            imageAssets = new ArrayList<ImageAsset>();
            if ("5".equals(ad.styleCode)) {
                if (ad.iconFile != null) {
                    imageAssets.add(new UrlImageAsset(ad.iconFile.url, ad.iconFile.md5));
                }
            } else {
                if (ad.mats != null) {
                    for (int i = 0; i < ad.mats.size(); i++) {
                        Mat mat = ad.mats.get(i);
                        imageAssets.add(new UrlImageAsset(mat.url, mat.md5));
                    }
                }
            }
        }
        return imageAssets;
    }

    @Override
    public int getStyle() {
        // Codes "5" and any unlisted code map to style 2.
        switch (ad.styleCode) {
            case "1":
                return 1;
            case "2":
                return 2;
            case "5":
                return 2;
            case "3":
                return 3;
            case "4":
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public ImageAsset getLogo() {
        // Created on first call and cached; stays null if the ad has no logo file.
        if (logoAsset == null && ad.logoFile != null) {
            logoAsset = new UrlImageAsset(ad.logoFile.url, ad.logoFile.md5);
        }
        return logoAsset;
    }

    @Override
    public boolean isValid() {
        // Valid up to and including the deadline set in the constructor.
        return SystemClock.elapsedRealtime() <= expireTime;
    }

    @Override
    public String getButtonText() {
        // A download-type ad whose package is installed gets the open label even when btnText is
        // set. Otherwise btnText wins, then a default per type code, and an unknown type gives an
        // empty string.
        if ("2".equals(ad.typeCode)) {
            if (!TextUtils.isEmpty(ad.pkg) && com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool.hasPkgInstalled(context, ad.pkg)) {
                return "立刻打开";
            }
        }
        if (!TextUtils.isEmpty(ad.btnText)) {
            return ad.btnText;
        }
        switch (ad.typeCode) {
            case "1":
                return "点击查看";
            case "2":
                return "立即下载";
            case "3":
                return "秒开";
            default:
                return "";
        }
    }

    @Override
    public void stopVideo() {
        if (!hasVideo()) {
            return;
        }
        // Stops using the token from the most recent play call.
        VideoPlayer.getInstance().stop(playToken, ad.videoUrl);
    }
}
