// Stand-in for the vendor's exception-tracking SDK: installs nothing.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

public final class TrackException {
    private TrackException() {
    }

    public static void initExceptionProcess(Context ctx, int code) {
    }
}
