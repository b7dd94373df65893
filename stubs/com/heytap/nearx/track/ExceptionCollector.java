// Stand-in for the tracking SDK's exception collector of one app id; collect() plays the SDK's part
// on an uncaught exception and logs what the filter keeps under tag "ExceptionCollector".
package com.heytap.nearx.track;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExceptionCollector {
    private static final Map<Long, ExceptionCollector> COLLECTORS = new ConcurrentHashMap<>();
    private final long appId;
    private volatile ExceptionFilter filter;

    private ExceptionCollector(long appId) {
        this.appId = appId;
    }

    public static ExceptionCollector get(Context context, long appId) {
        return COLLECTORS.computeIfAbsent(appId, ExceptionCollector::new);
    }

    public void setFilter(ExceptionFilter filter) {
        this.filter = filter;
    }

    /** True when the exception is collected (no filter, or the filter keeps it). */
    public boolean collect(Thread thread, Throwable throwable) {
        ExceptionFilter f = filter;
        if (f != null && !f.filter(thread, throwable)) {
            return false;
        }
        Log.i("ExceptionCollector", appId + " " + (f != null ? f.getModuleVersion() : "") + " " + throwable);
        return true;
    }
}
