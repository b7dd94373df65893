// Stand-in for the vendor's exception-tracking SDK: records the context and app code, installs nothing.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

public final class TrackException {
    public static volatile Context context;
    public static volatile int appCode;

    private TrackException() {
    }

    public static void initExceptionProcess(Context ctx, int code) {
        context = ctx;
        appCode = code;
    }
}
