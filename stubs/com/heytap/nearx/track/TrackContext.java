// Stand-in for the tracking SDK's per-app context (events are committed to it); records nothing itself.
package com.heytap.nearx.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackContext {
    private static final Map<Long, TrackContext> CONTEXTS = new ConcurrentHashMap<>();
    private final long appId;

    private TrackContext(long appId) {
        this.appId = appId;
    }

    public static TrackContext get(long appId) {
        return CONTEXTS.computeIfAbsent(appId, TrackContext::new);
    }

    @Override
    public String toString() {
        return "TrackContext(" + appId + ")";
    }
}
