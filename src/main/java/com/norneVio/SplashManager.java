package com.norneVio;

import android.app.Activity;

import com.libVigame.VigameLog;

/** Hands over from a splash screen to the game; a second call for the same splash does nothing. */
public class SplashManager {
    private static final SplashManager INSTANCE = new SplashManager();

    public static SplashManager getInstance() { return INSTANCE; }

    public void onEnterMainActivity(Activity splashActivity) {
        // A null or finishing splash returns at once, so a second call for the same splash neither
        // finishes it nor resets focus.
        if (splashActivity == null || splashActivity.isFinishing()) return;
        VigameLog.i("SplashManager", "enter game from " + splashActivity.getClass().getSimpleName());
        splashActivity.finish();
        // Runs after finish has been asked for.
        ADManager.getInstance().resetGameFocus();
    }
}
