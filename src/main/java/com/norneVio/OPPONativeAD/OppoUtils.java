/*
 * Keeps one lazily made instance that starts the ad SDK and remembers the app id passed to it. A
 * null or empty id only logs. A repeat call with the same id, once the SDK reports started, is
 * skipped. The screen size getters only pass the activity on to the screen helper.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.MobAdManager;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.libVigame.VigameLog;

/** Starts the ad network SDK once per app id, and reads the screen size the ad views are sized by. */
public class OppoUtils {
    private static OppoUtils mInstance;
    private String appId;

    /**
     * synchronized, so two first callers on different threads cannot each make their own instance.
     */
    public static synchronized OppoUtils getmInstance() {
        if (mInstance == null) mInstance = new OppoUtils();
        return mInstance;
    }

    public void init(String appId, Context context) {
        if (appId == null || appId.isEmpty()) {
            VigameLog.e("OppoUtils", "no app id, SDK not started");
            return;
        }
        // A different id, or an SDK not yet started, falls through and calls the SDK's init again.
        if (isInited() && appId.equals(this.appId)) return;
        this.appId = appId;
        // The application context is passed on, whatever kind of context the caller handed in.
        MobAdManager.getInstance().init(context.getApplicationContext(), appId);
        VigameLog.i("OppoUtils", "SDK started, appId=" + appId);
    }

    public boolean isInited() {
        return MobAdManager.getInstance().isInited();
    }

    public int getScreenWidth(Activity activity) {
        return ScreenTool.getScreenWidth(activity);
    }

    public int getScreenHeight(Activity activity) {
        return ScreenTool.getScreenHeight(activity);
    }
}
