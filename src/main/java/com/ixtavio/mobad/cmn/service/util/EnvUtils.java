package com.ixtavio.mobad.cmn.service.util;

import android.os.Build;

/**
 * Whether the device can use the ad features that need API 21 or later (reward scenes).
 */
public final class EnvUtils {
    private EnvUtils() {
    }

    public static boolean isSupported() {
        // LOLLIPOP is API 21, so devices below it report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
