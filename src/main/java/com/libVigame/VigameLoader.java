/*
 * Static holder of the game activity; ADManager uses it when its own activity is null.
 */
package com.libVigame;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the running game activity, which the ad plug-in draws into.
 */
public class VigameLoader {
    public static Activity mActivity;

    public static void setFullScreen(Activity activity) {
        // A null activity is ignored.
        if (activity == null) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout flags lay the content out as if the bars were absent. Sticky immersive mode
        // lets a swipe show the bars briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
