/*
 * Loads and shows one rewarded video through the TTAdNative SDK, turning the SDK's callbacks into
 * the base class's notify calls and into ReportManager load, exposure, click and skip reports
 * tagged "pangolin". doLoad starts an asynchronous load. On success it hops to the main thread,
 * and the callable handed to notifyLoadSuccess stores the ad, resets the click flag and attaches
 * the play listener. doShow therefore depends on a successful load having run that callable, and
 * destroy clears the stored ad. The clicked flag is shared between the load and click paths, so
 * only the first click after each load is reported as first.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.reward.IRewardVideoAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.StateRewardVideoAd;

import java.util.concurrent.Callable;

public class RewardVideoAdLoader extends StateRewardVideoAd {
    static final String TAG = "TTRewardedVideoAd";

    /**
     * Set only inside the load-success callable and cleared by destroy; doShow and the click
     * handler read it.
     */
    TTRewardVideoAd rewardVideoAd;
    Handler handler;
    Activity activity;
    /**
     * Volatile because it is written in the load callable and read and written in the SDK's click
     * callback, which may run on another thread.
     */
    volatile boolean clicked = false;
    /**
     * Taken just before each load request; both load reports subtract it to get the elapsed time,
     * e.g. start at 1000 ms and a result at 1450 ms reports 450.
     */
    long loadStartTime;
    String posId;

    private TTAdNative adNative;
    private String codeId;
    private boolean portrait;

    public RewardVideoAdLoader(Activity activity, String posId, String codeId, boolean portrait, TTAdNative adNative, IRewardVideoAdListener listener) {
        super(600000, listener);
        this.posId = posId;
        this.activity = activity;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adNative = adNative;
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public final int getEcpm() {
        return 0;
    }

    @Override
    public final int getAdStyle() {
        return 1;
    }

    @Override
    public final boolean doLoad(String reqId) {
        // Orientation is 2 when not portrait and 1 when portrait; the slot is built on every
        // doLoad, so changes to the fields would take effect on the next load.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setUserID("").setOrientation(!this.portrait ? 2 : 1).build();
        this.loadStartTime = System.currentTimeMillis();
        // doLoad returns true straight away; the outcome arrives later through this listener.
        this.adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public final void onError(int code, String msg) {
                LogTool.debug(TAG, "TTRewardedVideoAd onError msg=" + msg);
                // Unlike the splash loader, the reqId given to doLoad is passed through unchanged
                // to the report.
                ReportManager.getInstance().reportLoadFail(RewardVideoAdLoader.this.posId, "pangolin", reqId, code, System.currentTimeMillis() - RewardVideoAdLoader.this.loadStartTime);
                // The SDK code is mapped through TtErrorCode, while the raw code and message go
                // into the text, e.g. code 40001 and msg "x" give "tt,code:40001,msg:x".
                RewardVideoAdLoader.this.notifyLoadFailed(TtErrorCode.toAdErrorCode(code), "tt," + "code:" + code + ",msg:" + msg);
            }

            @Override
            public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogTool.debug(TAG, "TTRewardedVideoAd onRewardVideoAdLoad");
                // A null ad is treated as a failure with code -1, and no load-fail report is sent
                // for it.
                if (ad == null) {
                    notifyLoadFailed(-1, "tt, load with null ad");
                    return;
                }
                ReportManager.getInstance().reportLoadSuccess(RewardVideoAdLoader.this.posId, "pangolin", reqId, System.currentTimeMillis() - RewardVideoAdLoader.this.loadStartTime);
                // A fresh Handler on the activity's main looper is used here rather than the
                // handler field; both post to the same thread.
                new Handler(RewardVideoAdLoader.this.activity.getMainLooper()).post(new Runnable() {
                    public final void run() {
                        // Keeps the loaded ad and attaches the play callbacks once the load is accepted.
                        RewardVideoAdLoader.this.notifyLoadSuccess(new Callable() {
                            public final Object call() throws Exception {
                                RewardVideoAdLoader.this.rewardVideoAd = ad;
                                // Resetting here makes the first click on each newly loaded ad
                                // count as a first click in the report.
                                RewardVideoAdLoader.this.clicked = false;
                                RewardVideoAdLoader.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public final void onAdClose() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onAdClose");
                                        // Close and dismiss are both sent, in that order, with 0
                                        // as the close argument.
                                        RewardVideoAdLoader.this.notifyClose(0L);
                                        RewardVideoAdLoader.this.notifyDismiss();
                                    }

                                    @Override
                                    public final void onAdShow() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onAdShow");
                                        // The exposure report always passes true, with no
                                        // first-show tracking as in the splash loader.
                                        ReportManager.getInstance().reportExposure(RewardVideoAdLoader.this.posId, "pangolin", true);
                                        RewardVideoAdLoader.this.notifyShow();
                                    }

                                    @Override
                                    public final void onAdVideoBarClick() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onAdVideoBarClick");
                                        // Clicks are ignored once the ad is closed.
                                        if (RewardVideoAdLoader.this.getState() != STATE_CLOSED) {
                                            int interactionType = 0;
                                            if (RewardVideoAdLoader.this.rewardVideoAd != null) {
                                                interactionType = RewardVideoAdLoader.this.rewardVideoAd.getInteractionType();
                                            }
                                            // !clicked is true only for the first click since the
                                            // last load; the flag is set right after, so later
                                            // clicks report false.
                                            ReportManager.getInstance().reportClick(RewardVideoAdLoader.this.posId, "pangolin", InteractionTypes.toActionType(interactionType), InteractionTypes.toTargetType(interactionType), !RewardVideoAdLoader.this.clicked);
                                            RewardVideoAdLoader.this.clicked = true;
                                            // The click notification is posted to the main thread
                                            // instead of being sent from the SDK callback
                                            // directly.
                                            RewardVideoAdLoader.this.handler.post(new Runnable() {
                                                public final void run() {
                                                    RewardVideoAdLoader.this.notifyClick(0L);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public final void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onRewardVerify");
                                        // Only a verified reward is passed on; its amount and name
                                        // are not, so it is the same empty reward each time.
                                        if (rewardVerify) {
                                            RewardVideoAdLoader.this.notifyReward(new Object[0]);
                                        }
                                    }

                                    @Override
                                    public final void onSkippedVideo() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onSkippedVideo");
                                        ReportManager.getInstance().reportSkip(RewardVideoAdLoader.this.posId, "pangolin");
                                        // A skip reports the skip, then closes and dismisses
                                        // exactly as onAdClose does.
                                        RewardVideoAdLoader.this.notifyClose(0L);
                                        RewardVideoAdLoader.this.notifyDismiss();
                                    }

                                    @Override
                                    public final void onVideoComplete() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onVideoComplete");
                                        // Video complete is dropped once the ad is closed, the
                                        // same guard that clicks use.
                                        if (RewardVideoAdLoader.this.getState() != STATE_CLOSED) {
                                            RewardVideoAdLoader.this.notifyVideoComplete();
                                        }
                                    }

                                    @Override
                                    public final void onVideoError() {
                                        LogTool.debug(TAG, "TTRewardedVideoAd onVideoError");
                                        RewardVideoAdLoader.this.notifyPlayError("tt, unknown play error");
                                    }
                                });
                                return true;
                            }
                        });
                    }
                });
            }

            @Override
            public final void onRewardVideoCached() {
                // Caching is only logged; success was already handled in onRewardVideoAdLoad.
                LogTool.debug(TAG, "TTRewardedVideoAd onRewardVideoCached");
            }
        });
        return true;
    }

    @Override
    public final boolean doShow(boolean flag) {
        // The flag argument is ignored, and rewardVideoAd must have been set by a successful load
        // and not cleared by destroy.
        this.rewardVideoAd.showRewardVideoAd(this.activity);
        return true;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The base cleanup runs first, then the ad reference is dropped.
        this.rewardVideoAd = null;
    }

    @Override
    public final boolean isValid() {
        // Valid only while the ad is loaded.
        return getState() == STATE_LOADED;
    }
}
