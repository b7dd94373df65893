/*
 * Loads OPPO native template ads for interstitials and shows them as plaques through ADManager,
 * and starts the splash screen activity. loadIntersitial keeps the first returned view in a map
 * keyed by the param id, and openIntersitial renders that view. The render callbacks in the same
 * listener add the view to the screen or report the failure. Removing the entry on close, on
 * render failure or on a failed open means each shown ad needs a fresh load. setActivity must run
 * before any load or open, because every SDK object and the layout sizes use mActivity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.libVigame.VigameLog;

import java.util.List;

public class OPPONativeMAgent {
    private static final String TAG = "OPPONativeMAgent";
    private static final String AGENTNAME = "OPPONativeM";
    Activity mActivity;
    /**
     * Holds views that have loaded but not yet been closed, keyed by ADParam id; a later load for
     * the same id replaces the stored view.
     */
    SparseArray<INativeTempletAdView> mTempletAdMap = new SparseArray<>();


    public void setActivity(Activity activity) {
         mActivity = activity;
    }

    public void loadSplash(ADParam adParam) {
            // Makes no network request: the splash is marked loaded at once, and the real fetch
            // happens in OppoSplashActivity after openSplash.
            adParam.setStatusLoadSuccess();

    }

    public void openSplash(ADParam adParam) {
        Intent intent = new Intent(mActivity, OppoSplashActivity.class);
        intent.putExtra("code", adParam.getCode());
        // The whole param travels as a Serializable extra, which the splash activity reads back
        // under the key "adparam".
        intent.putExtra("adparam", adParam);
        mActivity.startActivity(intent);
    }

    public void loadIntersitial(final ADParam adParam) {
        VigameLog.i(TAG, "loadIntersitial,adParam.getId()= " + adParam.getId());
        // The listener captures adParam, so every callback reports against the param that asked
        // for this load, even when other loads are in flight.
        NativeTempletAd nativeAd= new NativeTempletAd(mActivity, adParam.getCode(), null, new INativeTempletAdListener() {
            public void onAdSuccess(List<INativeTempletAdView> iNativeTempletAdViewList) {
                VigameLog.i(TAG,"NativeTempletAd  onAdSuccess");
                // Only the first view is kept; with a null or empty list neither the status nor
                // the report changes.
                if (iNativeTempletAdViewList != null && iNativeTempletAdViewList.size() > 0) {
                    INativeTempletAdView iNativeTempletAdView = iNativeTempletAdViewList.get(0);
                    mTempletAdMap.put(adParam.getId(), iNativeTempletAdView);
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                }
            }

            public void onAdFailed(NativeAdError nativeAdError) {
                VigameLog.i(TAG,"NativeTempletAd onAdFailed : "+nativeAdError.toString());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }

            public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
                VigameLog.i(TAG,"NativeTempletAd onAdClick");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            public void onAdShow(INativeTempletAdView iNativeTempletAdView) {
                VigameLog.i(TAG,"NativeTempletAd onAdShow");
            }

            public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
                VigameLog.i(TAG,"NativeTempletAd onAdClose");
                // Closing from the SDK side goes through the same path as a caller's close, so the
                // plaque is removed and the map entry dropped either way.
                closeIntersitial(adParam);

            }

            public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
                VigameLog.i(TAG,"NativeTempletAd onRenderSuccess");
                View view = iNativeTempletAdView.getAdView();
                if(null != view){
                    VigameLog.i(TAG,"null != adView");
                    // Portrait width example: a 1080-pixel-wide screen gives (int)(1080 * 0.95) =
                    // 1026, with the height wrapping. Landscape instead caps the height, so a
                    // height of 1080 gives (int)(1080 * 0.9) = 972, with the width wrapping.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    //竖屏
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.width = (int) (OppoUtils.getmInstance().getScreenWidth(mActivity) * 0.95);
                        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = (int) (OppoUtils.getmInstance().getScreenHeight(mActivity) * 0.9);
                    }
                    // The view is placed on screen before the show is reported and openSuccess is
                    // called.
                    ADManager.getInstance().addPlaque(view, adParam, layoutParams);
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                    adParam.openSuccess();
                }else{
                    VigameLog.i(TAG,"null == adView");
                    adParam.openFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    // Without the view there is nothing to show, so the entry is dropped and a
                    // later open fails until a new load succeeds.
                    mTempletAdMap.remove(adParam.getId());
                }


            }

            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                VigameLog.i(TAG,"NativeTempletAd onRenderFailed : "+nativeAdError);
                adParam.openFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                mTempletAdMap.remove(adParam.getId());
            }
        });
        nativeAd.loadAd();
    }

    public void openIntersitial(ADParam adParam) {
        VigameLog.i(TAG, "openIntersitial,adParam.getId()= " + adParam.getId());
        // Cleared before rendering so the result that the render callbacks send through
        // openSuccess or openFail belongs to this open.
        adParam.openResultSent = false;

        INativeTempletAdView iNativeTempletAdView = this.mTempletAdMap.get(adParam.getId());
        if (iNativeTempletAdView != null) {
            // Nothing is shown here; the outcome arrives in onRenderSuccess or onRenderFailed of
            // the listener built in loadIntersitial.
            iNativeTempletAdView.render();
        }else{
            VigameLog.e(TAG, "iNativeTempletAdView=null");
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 1, 0);
            mTempletAdMap.remove(adParam.getId());
        }
    }


    /**
     * Used both by callers and by the SDK's onAdClose callback, so it may run for an ad that is
     * already closing. The closed view is dropped, so a later open needs a new load.
     */
    public void closeIntersitial(ADParam adParam) {
        // Undoes the addPlaque made in onRenderSuccess.
        ADManager.getInstance().closeAd("plaque");
        mTempletAdMap.remove(adParam.getId());
        adParam.setStatusClosed();
        VigameLog.i(TAG,"closeIntersitial");

    }
}
