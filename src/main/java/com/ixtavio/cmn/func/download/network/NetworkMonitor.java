package com.ixtavio.cmn.func.download.network;

import android.content.Context;

import com.ixtavio.cmn.an.syssvc.conn.NetworkTool;

/**
 * Current network of the device: -1 none, 0 mobile, 1 any other (Wi-Fi, ethernet). It needs
 * init(context) once; before that it sees no network.
 */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private volatile Context context;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public int getNetworkType() {
        String type = context != null ? NetworkTool.getNetworkType(context) : "none";
        // Any other value, null included, counts as mobile (0). "unknown" counts as 1.
        return "none".equals(type) ? -1 : "wifi".equals(type) || "unknown".equals(type) ? 1 : 0;
    }
}
