/*
 * Loads and shows OPPO interstitial video ads, with one SDK object for each param id.
 * loadIntersitial builds the ad and starts loading. onAdReady stores the ad in the map,
 * openIntersitial looks it up there and calls showAd, and onAdClose removes it. Status changes and
 * ADManager reports happen only inside the SDK callbacks, apart from the openFail for an id with
 * no ready ad. setActivity must be called before loading.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.SparseArray;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;

public class OPPOPlaqueVideoAgent {
    private static final String TAG = "OPPOPlaqueVideoAgent";
    private static final String AGENTNAME = "OPPOPlaqueVideo";
    private Activity mActivity;
    /**
     * Always holds the most recently created ad, whichever id it belongs to; openIntersitial reads
     * from the map instead.
     */
    InterstitialVideoAd mInterstitialVideoAd;
    /**
     * Filled only in onAdReady and cleared in onAdClose, so it holds ready ads that have not
     * closed.
     */
    SparseArray<InterstitialVideoAd> mInterstitialVideoAdMap = new SparseArray<>();

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void loadIntersitial(final ADParam adParam) {

        VigameLog.i(TAG, "loadIntersitial adParam.getId:" + adParam.getId());
        // The callback stores this request's own ad (ad[0]), even when a later load replaced the field.
        final InterstitialVideoAd[] ad = new InterstitialVideoAd[1];
        mInterstitialVideoAd = ad[0] = new InterstitialVideoAd(this.mActivity, adParam.getCode(), new IInterstitialVideoAdListener() {
            @Override
            public void onAdFailed(String message) {
                VigameLog.e(TAG, "onAdFailed:errMsg=" + (message == null ? "" : message));
                // Both failure overloads do the same thing, marking a load failure and reporting
                // 0, 0, whichever one the SDK calls.
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onVideoPlayComplete() {
                VigameLog.i(TAG, "onVideoPlayComplete");
            }

            @Override
            public void onAdReady() {
                VigameLog.i(TAG, "onAdReady");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                adParam.setStatusLoadSuccess();
                // Until this runs, openIntersitial for the id finds nothing and fails.
                mInterstitialVideoAdMap.put(adParam.getId(), ad[0]);
            }

            @Override
            public void onAdClose() {
                VigameLog.i(TAG, "onAdClose");
                // After a close the id has no ad, so showing again requires another load.
                mInterstitialVideoAdMap.remove(adParam.getId());
                adParam.setStatusClosed();
            }

            @Override
            public void onAdShow() {
                VigameLog.i(TAG, "onAdShow");
                // The opened status and openSuccess are set when the SDK reports the show, not
                // when showAd is called.
                adParam.setStatusOpened();
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onAdFailed(int code, String message) {
                VigameLog.e(TAG, "onAdFailed code:" + code + ", msg:" + message);
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onAdClick() {
                VigameLog.i(TAG, "onClicked");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }
        });
        mInterstitialVideoAd.loadAd();
    }

    public void openIntersitial(ADParam adParam) {
        VigameLog.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        InterstitialVideoAd interstitialVideoAd = mInterstitialVideoAdMap.get(adParam.getId());
        if (interstitialVideoAd != null) {
            interstitialVideoAd.showAd();
        } else {
            // No ad is ready for this id; only openFail is called, and no ADManager report is
            // sent.
            adParam.openFail();
        }
    }
}
