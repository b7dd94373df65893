/*
 * Loads a splash ad through TTAdNative into a RelativeLayout that callers get from getAdView. It
 * turns the SDK's load and interaction callbacks into base-class notify calls and ReportManager
 * reports tagged "pangolin". On a successful load the layout is cleared, filled with the SDK's
 * splash view and given a small logo in the top left corner. The released flag, set only by
 * destroy, is checked by every SDK callback and by the delayed dismiss, so events arriving after
 * destroy do nothing. shown and clicked are reset on each load, so only the first exposure and the
 * first click are reported as first.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixtavio.cmn.an.io.assets.AssetUtils;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.util.RequestIdTool;
import com.ixtavio.mobad.ad.splash.ISplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.StateSplashAd;

public class SplashAdLoader extends StateSplashAd {
    static final String TAG = "TTSplashAd";
    String posId;
    RelativeLayout splashLayout;
    Handler handler;
    long loadStartTime;
    /**
     * Once true it stays true; this instance is not meant to load again after destroy.
     */
    boolean released = false;
    boolean shown = false;
    boolean clicked = false;
    /**
     * Kept alongside the base class's copy so the click path can call onAdClick directly; destroy
     * nulls it, which stops pending click tasks.
     */
    ISplashAdListener callback;
    private TTAdNative adNative;
    private ViewGroup container;
    private SplashAdParams config;
    private AdSlot adSlot;

    public SplashAdLoader(Activity activity, String posId, String codeId, boolean portrait, SplashAdParams config, TTAdNative adNative, ISplashAdListener callback) {
        super(callback);
        // The activity's content view; removeSplashViews detaches splashLayout from it only when
        // it is that layout's parent.
        this.container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.posId = posId;
        this.splashLayout = new RelativeLayout(activity);
        this.adNative = adNative;
        this.callback = callback;
        this.handler = new Handler(activity.getMainLooper());
        // Built once here, so every doLoad reuses the same code id, size and orientation (2 for
        // landscape, 1 for portrait).
        this.adSlot = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setCodeId(codeId).setOrientation(!portrait ? 2 : 1).build();
        this.config = config;
    }

    @Override
    public final int getEcpm() {
        return 0;
    }

    @Override
    public final View getAdView() {
        return this.splashLayout;
    }

    @Override
    public final boolean doLoad(String reqId) {
        // Both load reports measure elapsed time from this stamp.
        this.loadStartTime = System.currentTimeMillis();
        this.adNative.loadSplashAd(this.adSlot,
                new TTAdNative.SplashAdListener() {
                    @Override
                    public final void onError(int code, String msg) {
                        LogTool.debug(TAG, "TTSplashAd onError msg=" + msg);
                        if (!SplashAdLoader.this.released) {
                            // Each fail or success report gets a new request id, and the reqId
                            // passed to doLoad is not used.
                            String requestId = RequestIdTool.create();
                            ReportManager.getInstance().reportLoadFail(SplashAdLoader.this.posId, "pangolin", requestId, code, System.currentTimeMillis() - SplashAdLoader.this.loadStartTime);
                            // The SDK code is mapped through TtErrorCode and also kept in the
                            // message, e.g. "tt, error:40001,msg:x".
                            SplashAdLoader.this.notifyLoadFailed(TtErrorCode.toAdErrorCode(code), "tt, " + "error:" + code + ",msg:" + msg);
                        }
                    }

                    @Override
                    public final void onSplashAdLoad(TTSplashAd splashAd) {
                        LogTool.debug(TAG, "TTSplashAd onSplashAdLoad");
                        // This runs before the released check, so the base load timeout is
                        // cancelled even when the ad arrives after destroy.
                        SplashAdLoader.this.cancelLoadTimeout();
                        if (!SplashAdLoader.this.released) {
                            SplashAdLoader.this.clicked = false;
                            SplashAdLoader.this.shown = false;
                            String requestId = RequestIdTool.create();
                            ReportManager.getInstance().reportLoadSuccess(SplashAdLoader.this.posId, "pangolin", requestId, System.currentTimeMillis() - SplashAdLoader.this.loadStartTime);
                            View splashView = splashAd.getSplashView();
                            splashAd.setSplashInteractionListener(
                                    new TTSplashAd.AdInteractionListener() {
                                        @Override
                                        public final void onAdClicked(View view, int interactionType) {
                                            LogTool.debug(TAG, "TTSplashAd onAdClicked");
                                            if (!SplashAdLoader.this.released) {
                                                // !clicked marks only the first click since this
                                                // load as first; the flag is then set so later
                                                // clicks report false.
                                                ReportManager.getInstance().reportClick(SplashAdLoader.this.posId, "pangolin", InteractionTypes.toActionType(interactionType), InteractionTypes.toTargetType(interactionType), !SplashAdLoader.this.clicked);
                                                SplashAdLoader.this.clicked = true;
                                                if (SplashAdLoader.this.callback != null) {
                                                    // The user callback is moved to the main thread, and
                                                    // the callback is checked again inside the task
                                                    // because destroy may null it before the task runs.
                                                    SplashAdLoader.this.handler.post(
                                                            new Runnable() {
                                                                public final void run() {
                                                                    if (SplashAdLoader.this.callback != null) {
                                                                        SplashAdLoader.this.callback.onAdClick();
                                                                        // Dismiss the splash shortly after the click has been delivered.
                                                                        new Handler(Looper.getMainLooper()).postDelayed(
                                                                                new Runnable() {
                                                                                    public final void run() {
                                                                                        if (!SplashAdLoader.this.released) {
                                                                                            SplashAdLoader.this.notifyDismiss();
                                                                                        }
                                                                                    }
                                                                                }
                                                                                , 500);
                                                                    }
                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                        }

                                        @Override
                                        public final void onAdShow(View view, int type) {
                                            LogTool.debug(TAG, "TTSplashAd onAdShow");
                                            if (!SplashAdLoader.this.released) {
                                                // The first show after a load is reported as a first
                                                // exposure; repeated onAdShow calls still notify but
                                                // report false.
                                                ReportManager.getInstance().reportExposure(SplashAdLoader.this.posId, "pangolin", !SplashAdLoader.this.shown);
                                                SplashAdLoader.this.shown = true;
                                                SplashAdLoader.this.notifyShow();
                                            }
                                        }

                                        @Override
                                        public final void onAdSkip() {
                                            LogTool.debug(TAG, "TTSplashAd onAdSkip");
                                            if (!SplashAdLoader.this.released) {
                                                // A skip is reported and dismisses; onAdTimeOver
                                                // below dismisses without a report.
                                                ReportManager.getInstance().reportSkip(SplashAdLoader.this.posId, "pangolin");
                                                SplashAdLoader.this.notifyDismiss();
                                            }
                                        }

                                        @Override
                                        public final void onAdTimeOver() {
                                            LogTool.debug(TAG, "TTSplashAd onAdTimeOver," + SplashAdLoader.this.released + "," + SplashAdLoader.this.callback);
                                            if (!SplashAdLoader.this.released) {
                                                SplashAdLoader.this.notifyDismiss();
                                            }
                                        }
                                    }
                            );
                            // Clears views from any earlier load so a reload does not stack splash
                            // views or logos.
                            SplashAdLoader.this.removeSplashViews();
                            // The value has no alpha byte, so as an Android colour int it is fully
                            // transparent.
                            SplashAdLoader.this.splashLayout.setBackgroundColor(0xffffff);
                            // The splash view fills the layout.
                            SplashAdLoader.this.splashLayout.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            Context context = SplashAdLoader.this.splashLayout.getContext();
                            TextView logoView = new TextView(context);
                            // Two dip of padding on every side, converted to pixels for this
                            // context.
                            logoView.setPadding(ScreenTool.dip2px(context, 2.0F), ScreenTool.dip2px(context, 2.0F), ScreenTool.dip2px(context, 2.0F), ScreenTool.dip2px(context, 2.0F));
                            logoView.setBackground(AssetUtils.loadDrawable(context, "opos-splash-ad-logo.png"));
                            // The logo is 26 by 12 dip, while its margins below are raw pixels,
                            // not dip.
                            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ScreenTool.dip2px(SplashAdLoader.this.splashLayout.getContext(), 26.0F), ScreenTool.dip2px(SplashAdLoader.this.splashLayout.getContext(), 12.0F));
                            // Pins the logo to the top left corner.
                            logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            logoParams.topMargin = 40;
                            logoParams.leftMargin = 40;
                            SplashAdLoader.this.splashLayout.addView(logoView, logoParams);
                        }
                    }

                    @Override
                    public final void onTimeout() {
                        LogTool.debug(TAG, "TTSplashAd onTimeout");
                        if (!SplashAdLoader.this.released) {
                            // A fetch timeout fails with -1 and a generic message, and unlike
                            // onError it sends no load-fail report.
                            SplashAdLoader.this.notifyLoadFailed(-1, "unknown error.");
                        }
                    }
                }
                , (int) this.config.fetchTimeout);
        // Returns at once; success or failure arrives later through the listener.
        return true;
    }

    /**
     * Safe to call when splashLayout or container is null, as after destroy, so repeated calls do
     * no harm.
     */
    final void removeSplashViews() {
        if (this.splashLayout != null) {
            this.splashLayout.removeAllViews();
        }
        if (!(this.container == null || this.splashLayout == null || this.splashLayout.getParent() != this.container)) {
            this.container.removeView(this.splashLayout);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Set after the base cleanup and before views are removed, so any callback arriving from
        // now on is ignored.
        this.released = true;
        removeSplashViews();
        this.splashLayout = null;
        this.container = null;
        // Nulling the callback makes an already-posted click task skip onAdClick and its delayed
        // dismiss.
        this.callback = null;
    }
}
