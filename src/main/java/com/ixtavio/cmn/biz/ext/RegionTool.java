package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Region of the device: the SIM's country, else the default locale's country, upper case.
 */
public final class RegionTool {

    private RegionTool() {
    }

    public static String getRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm != null ? tm.getSimCountryIso() : null;
        if (region == null || region.length() == 0) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.US);
    }
}
