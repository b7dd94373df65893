// Stand-in for the tracking SDK's per-app context (events are committed to it); records nothing itself.
package com.heytap.nearx.track;

public final class TrackContext {
    private final long appId;

    private TrackContext(long appId) {
        this.appId = appId;
    }

    public static TrackContext get(long appId) {
        return new TrackContext(appId);
    }

    @Override
    public String toString() {
        return "TrackContext(" + appId + ")";
    }
}
