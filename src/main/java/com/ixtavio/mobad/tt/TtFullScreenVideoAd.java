/*
 * Loads and shows a full-screen video ad through the ad SDK, reports load, exposure, click and
 * close events to ReportManager, and forwards ad events to the BaseInterstitialVideoAd notify
 * methods. loadAd builds a slot whose orientation comes from isPortrait and starts the request.
 * Errors are reported with the raw SDK code and passed on with a mapped code. A non-null loaded ad
 * is handed to notifyAdLoaded on the activity's main looper inside a Callable. That callable
 * stores the ad, resets barClicked and attaches the interaction listener. showAd uses the stored
 * ad, so it depends on that callable having run, and release clears the ad again.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.BaseInterstitialVideoAd;

import java.util.concurrent.Callable;

/**
 * 插屏视频
 */

public class TtFullScreenVideoAd extends BaseInterstitialVideoAd {

    static final String TAG = "TTInterstitialVideoAd";
    Activity activity;
    String posId;
    private TTAdNative adNative;
    private String codeId;
    private final boolean isPortrait;
    InterstitialVideoAdListener adListener;
    /**
     * Stamped when a request starts; the load-success and load-fail reports send the current time
     * minus this value.
     */
    long loadStartTime;
    /**
     * Bound to the activity's main looper at construction; click notifications are posted through
     * it.
     */
    Handler handler;
    TTFullScreenVideoAd ad;
    /**
     * Marks whether the bar of the current ad was already clicked, so only the first click is
     * reported with a true first-click flag. It is reset each time a new ad is stored.
     */
    boolean barClicked = false;

    public TtFullScreenVideoAd(Activity activity, String posId, String codeId, boolean isPortrait, TTAdNative adNative, InterstitialVideoAdListener listener) {
        super(listener, (byte) 0);
        this.activity = activity;
        this.posId = posId;
        this.codeId = codeId;
        this.isPortrait = isPortrait;
        this.adNative = adNative;
        adListener = listener;
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public final void release() {
        super.release();
        // showAd reads this field, so after release it must not be called until a new load has
        // stored an ad again.
        ad = null;
    }

    @Override
    public final boolean loadAd(final String reportKey) {
        // The image size is fixed at 1080 by 1920 whatever the orientation.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(isPortrait ? 1 : 2) //期望视频的播放方向：1 竖屏，2 横屏
                .build();
        loadStartTime = System.currentTimeMillis();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogTool.d(TAG, "TTInterstitialVideoAd onError msg="+message);
                // The report gets the raw SDK code, while notifyAdFailed gets the code mapped
                // through TtErrorCode.toAdErrorCode.
                ReportManager.getInstance().reportLoadFail(posId, "pangolin", reportKey, code, System.currentTimeMillis() - loadStartTime);
                notifyAdFailed(TtErrorCode.toAdErrorCode(code), "tt error:" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                LogTool.d(TAG, "TTInterstitialVideoAd onFullScreenVideoAdLoad");
                // A null ad fails with code -1 and is not sent to ReportManager as either a
                // success or a failure.
                if (ad == null) {
                    notifyAdFailed(-1, "tt error with null response");
                    return;
                }
                ReportManager.getInstance().reportLoadSuccess(posId, "pangolin", reportKey, System.currentTimeMillis() - loadStartTime);
                // Moves the hand-off to the activity's main looper. It uses a new Handler, not the
                // field, but both run on the same looper.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The ad is stored and its listener attached only when this callable is
                        // called, not when the SDK delivers the ad.
                        notifyAdLoaded(new Callable() {
                            public Object call() throws Exception {
                                barClicked = false;
                                TtFullScreenVideoAd.this.ad = ad;
                                TtFullScreenVideoAd.this.ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        LogTool.d(TAG, "TTInterstitialVideoAd onAdShow");
                                        // Every exposure of this ad is reported with the flag set
                                        // to true; there is no once-only guard as there is for bar
                                        // clicks.
                                        ReportManager.getInstance().reportExposure(posId, "pangolin", true);
                                        notifyAdShown();
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        LogTool.d(TAG, "TTInterstitialVideoAd onAdVideoBarClick");
                                        // The interaction type is converted twice, into an action
                                        // type and a target type. The last argument is true only
                                        // for the first bar click since this ad was stored.
                                        ReportManager.getInstance().reportClick(posId, "pangolin", InteractionTypes.toActionType(TtFullScreenVideoAd.this.ad.getInteractionType()), InteractionTypes.toTargetType(TtFullScreenVideoAd.this.ad.getInteractionType()), !barClicked);
                                        barClicked = true;
                                        // Only notifyAdClicked is posted to the main looper; the
                                        // show and close notifications run directly inside the SDK
                                        // callback.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyAdClicked();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdClose() {
                                        LogTool.d(TAG, "TTInterstitialVideoAd onAdClose");
                                        ReportManager.getInstance().reportClose(posId, "pangolin");
                                        notifyAdClosed();
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        LogTool.d(TAG, "TTInterstitialVideoAd onVideoComplete");
                                        // No video-complete callback is forwarded once the ad is
                                        // closed or when no listener is set.
                                        if (getState() != STATE_CLOSED && adListener != null) {
                                            adListener.onVideoComplete();
                                        }
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // Skipping is only logged; nothing is reported and no
                                        // notification is sent.
                                        LogTool.d(TAG, "TTInterstitialVideoAd onSkippedVideo");
                                    }
                                });
                                TtFullScreenVideoAd.this.ad.setShowDownLoadBar(true);

                                return Boolean.TRUE;
                            }
                        });
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // Caching is only logged; the ad was already handed over in
                // onFullScreenVideoAdLoad.
                LogTool.d(TAG, "TTInterstitialVideoAd onFullScreenVideoCached");
            }
        });


        // Only means the request was issued; the outcome comes later through notifyAdLoaded or
        // notifyAdFailed.
        return true;
    }

    @Override
    public final boolean showAd() {
        // Shows the ad stored by the load callable in the activity given to the constructor.
        ad.showFullScreenVideoAd(activity);
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }
}
