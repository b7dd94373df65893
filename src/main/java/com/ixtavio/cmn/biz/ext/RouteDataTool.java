package com.ixtavio.cmn.biz.ext;

import android.content.Context;

/**
 * The routing mark sent to ad servers: the device's region, so the server can route the request.
 */
public final class RouteDataTool {
    private RouteDataTool() {
    }

    public static String getRouteData(Context context) {
        return RegionTool.getRegion(context);
    }
}
