package com.heytap.nearx.http.detector;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Intrinsics;

public final class DetectionReport {
    private final String domain;
    private final DetectListener listener;
    private final Map<String, String> params;

    public DetectionReport(String domain, DetectListener listener) {
        Intrinsics.b(domain, "domain");
        Intrinsics.b(listener, "listener");
        this.domain = domain;
        this.listener = listener;
        this.params = new LinkedHashMap<>();
    }

    public final void recordException(IOException exception) {
        Intrinsics.b(exception, "");
        this.params.put("NET_EXCEPTION", String.valueOf(exception.getMessage()));
    }

    public final void addParam(String key, String value) {
        Intrinsics.b(key, "key");
        Intrinsics.b(value, "value");
        this.params.put(key, value);
    }
}
