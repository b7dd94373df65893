package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

/**
 * Version of the system build running on the device: the build's incremental version and the
 * displayed ROM build id.
 */
public final class OsInfoTool {

    private OsInfoTool() {
    }

    public static String getOsVersion() {
        // This is free-form build text, not a number that can be ordered.
        return Build.VERSION.INCREMENTAL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
