/*
 * A full-screen activity that shows an OPPO splash ad and then hands control to the main activity
 * through SplashManager. onCreate reads the param from the intent, starts the SDK if needed, and
 * creates a portrait or landscape splash object to match the current orientation. The SDK
 * callbacks record show, click and failure on the param and ADManager. Every exit runs through
 * toNextActivity: failure, dismissal, a 9-second timeout when nothing showed, or returning after a
 * click. Without a param, it hands off at once.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.SplashManager;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

public class OppoSplashActivity extends Activity implements ISplashAdListener {
    private static final String TAG = "OppoSplashActivity";
    /**
     * Only one of the two splash objects is created in onCreate, chosen by orientation; onDestroy
     * destroys whichever one is non-null.
     */
    private SplashAd mSplashAd = null;//竖屏开屏对象
    private LandSplashAd mLandSplashAd = null;//横屏开屏对象
    /**
     * Filled by initAppInfo from the app label and version name, and passed to the SDK as the
     * splash title and description.
     */
    private String APP_TITLE = "";
    private String APP_DESC = "";
    /**
     * Set only when the param's "isSplash" value is empty; while it is null, every status call
     * below is skipped by its null check.
     */
    ADParam mADParam = null;
    /**
     * Set by a click or a dismissal; onResume uses it to hand off once the user comes back to this
     * activity.
     */
    private boolean jumpActivity = false;
    private Handler mHandler;
    /**
     * Cleared by onAdShow; the timeout hands off only while this is still true.
     */
    boolean isSplashNotShow = true;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VigameLog.i(TAG, "getRequestedOrientation = " + getRequestedOrientation());

        VigameLoader.setFullScreen(this);
        ADParam adParam = (ADParam) getIntent().getSerializableExtra("adparam");
        if (adParam != null) {
            // The SDK is started once with the param's appid before any splash object is built.
            if (!OppoUtils.getmInstance().isInited()) {
                OppoUtils.getmInstance().init(adParam.getValue("appid"), this);
            }
            //设置开屏背景
            if (TextUtils.isEmpty(adParam.getValue("isSplash"))) {
                mADParam = adParam;
                // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
                // such drawable exists, and a resource id of 0 clears the background.
                getWindow().getDecorView().setBackgroundResource(getResources().getIdentifier("bg_splash_vigame", "drawable", getPackageName()));
            }

            initAppInfo();
            // The SDK fetch is capped at 3000 ms, while the 9000 ms timer below is the activity's
            // own limit on waiting for a show.
            SplashAdParams params = new SplashAdParams.Builder().
                    setFetchTimeout(3000).setTitle(APP_TITLE).setDesc(APP_DESC).build();

            int orientation = getResources().getConfiguration().orientation;

            mHandler = new Handler();
            // Example: if onAdShow arrives after 2 s, isSplashNotShow is false and the run does
            // nothing. If nothing shows within 9 s, openFail is called and control is handed off.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSplashNotShow) {
                        VigameLog.i(TAG, "time out");
                        if (mADParam != null) {
                            mADParam.openFail();
                        }
                        toNextActivity();
                    }
                }
            }, 9000);

            // This activity is passed as the listener, so the callbacks below drive the rest of
            // the flow.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mSplashAd = new SplashAd(this, adParam.getCode(), this, params);
            } else {
                mLandSplashAd = new LandSplashAd(this, adParam.getCode(), this, params);
            }
        } else {
            // With no param in the intent there is no ad to show, so control is handed off at
            // once.
            toNextActivity();
        }
    }

    /**
     * Can run more than once, for example from the timeout, failure, dismiss and onResume paths;
     * each call closes the param again and calls onEnterMainActivity again. It drops the pending
     * timeout, so that does not hand off a second time.
     */
    final void toNextActivity() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mADParam != null) {
            mADParam.setStatusClosed();
        }
        SplashManager.getInstance().onEnterMainActivity(this);
    }


    private void initAppInfo() {
        VigameLog.d(TAG, "initAppInfo");
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int labelRid = packageInfo.applicationInfo.labelRes;
            // Both fields start empty, so the first call always fills them; a value that is
            // already set is kept.
            if (TextUtils.isEmpty(APP_TITLE))
                APP_TITLE = getResources().getString(labelRid);
            if (TextUtils.isEmpty(APP_DESC)) {
                APP_DESC = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    protected void onDestroy() {
        if (mLandSplashAd != null)
            mLandSplashAd.destroyAd();
        if (mSplashAd != null)
            mSplashAd.destroyAd();
        super.onDestroy();
    }

    @Override
    public void onAdDismissed() {
        VigameLog.i(TAG, "SplashAd:onAdDismissed");
        // After a click, jumpActivity is already true, so a dismissal does not hand off here and
        // onResume does it instead.
        if (!jumpActivity) {
            toNextActivity();
        }
        jumpActivity = true;

    }

    @Override
    public void onAdShow() {
        VigameLog.i(TAG, "SplashAd:onAdShow");
        isSplashNotShow = false;
        if (mADParam != null)
            mADParam.openSuccess();
        // This listener has no separate load-success callback, so the load (0, 1) and the show (1,
        // 1) are both reported here.
        ADManager.getInstance().onADTJ(mADParam, 0, 1);
        ADManager.getInstance().onADTJ(mADParam, 1, 1);
    }

    @Override
    public void onAdFailed(String message) {
        VigameLog.i(TAG, "SplashAd:onAdFailed  " + message);
        if (mADParam != null)
            mADParam.openFail();
        ADManager.getInstance().onADTJ(mADParam, 0, 0);
        toNextActivity();
    }

    @Override
    public void onAdFailed(int code, String message) {
        VigameLog.i(TAG, "SplashAd:onAdFailed  " + code + " " + message);
        if (mADParam != null)
            mADParam.openFail();
        ADManager.getInstance().onADTJ(mADParam, 0, 0);
        toNextActivity();

    }

    @Override
    public void onAdClick() {
        VigameLog.i(TAG, "SplashAd:onAdClick");
        if (mADParam != null) {
            mADParam.onClicked();
        }
        ADManager.getInstance().onADTJ(mADParam, 2, 1);
        // Marks that the next onResume should hand off to the main activity.
        jumpActivity = true;
    }

    @Override
    protected void onResume() {
        VigameLog.i(TAG, "onResume ");
        super.onResume();
        // On the first resume after onCreate the flag is still false, so the splash stays on
        // screen.
        if (jumpActivity) {
            toNextActivity();
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Home key events are consumed so the splash cannot be skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
