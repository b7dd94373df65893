/*
 * Returns Build.BRAND and Build.MANUFACTURER; the context parameter is not read, so null is
 * accepted.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.os.Build;

/**
 * Brand of the device.
 */
public final class BrandTool {

    private BrandTool() {
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }
}
