/*
 * Collects detection results for one domain into an insertion-ordered map, through addParam and
 * recordException, and passes that map with the domain to the listener when report is called.
 */
package com.heytap.nearx.http.detector;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DetectionReport {
    private final String domain;
    private final DetectListener listener;
    private final Map<String, String> params;

    public DetectionReport(String domain, DetectListener listener) {
        Intrinsics.checkParameterIsNotNull(domain, "domain");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.domain = domain;
        this.listener = listener;
        this.params = new LinkedHashMap<>();
    }

    public final void recordException(IOException exception) {
        Intrinsics.checkParameterIsNotNull(exception, "");
        // String.valueOf turns a null message into the text "null"; a later exception overwrites
        // an earlier one under the same key.
        this.params.put("NET_EXCEPTION", String.valueOf(exception.getMessage()));
    }

    /** Hands the collected results to the listener. */
    public final void report() {
        this.listener.onDetectResult(this.domain, this.params);
    }

    public final void addParam(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.params.put(key, value);
    }
}
