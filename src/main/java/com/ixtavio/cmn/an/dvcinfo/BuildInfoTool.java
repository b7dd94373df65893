/*
 * Static getters that return the android.os.Build release, model and brand strings unchanged.
 */
package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

/**
 * Build facts of the device.
 */
public final class BuildInfoTool {

    private BuildInfoTool() {
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
