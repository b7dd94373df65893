package com.ixtavio.cmn.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Device identifiers and the location values sent with ad requests.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /**
     * Settings.Secure.getString can return null; this maps it to "", so the result is never null.
     */
    public static String getANId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The Wi-Fi MAC address, "" when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getMacID(Context context) {
        try {
            // The service is looked up on the application context; a missing service or connection
            // info gives "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The longitude to send: "" when unknown (0). */
    public static String getLon(Context context, String lon) {
        return coordinate(lon);
    }

    /** The latitude to send: "" when unknown (0). */
    public static String getLat(Context context, String lat) {
        return coordinate(lat);
    }

    /**
     * Only null and the exact text "0.0" count as unknown; "0", "0.00" or "-0.0" pass through
     * unchanged.
     */
    private static String coordinate(String value) {
        return value == null || "0.0".equals(value) ? "" : value;
    }
}
