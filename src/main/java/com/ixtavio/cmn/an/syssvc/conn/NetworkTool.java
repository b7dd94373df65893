/*
 * Classifies the active connection from ConnectivityManager. No connected network gives "none" and
 * Wi-Fi gives "wifi". Other non-mobile types give "unknown", and mobile links are graded by their
 * telephony subtype.
 */
package com.ixtavio.cmn.an.syssvc.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network.
 */
public final class NetworkTool {
    private NetworkTool() {
    }

    /** "wifi", "2g", "3g", "4g", "5g", "none" or "unknown"; never null. */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet, lands here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Every subtype not listed, including NETWORK_TYPE_UNKNOWN, counts as "3g"; for
            // example HSPA or UMTS return "3g".
            default:
                return "3g";
        }
    }

    public static boolean isWifi(Context context) {
        return "wifi".equals(getNetworkType(context));
    }
}
