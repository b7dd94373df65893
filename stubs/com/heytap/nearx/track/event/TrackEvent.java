// Stand-in for the tracking SDK's event base class: commit() logs the event under tag "TrackEvent".
package com.heytap.nearx.track.event;

import android.util.Log;

import com.heytap.nearx.track.TrackContext;

public class TrackEvent<T extends TrackEvent<T>> {
    private final String eventId;
    private final String eventName;

    protected TrackEvent(String eventId, String eventName) {
        this.eventId = eventId;
        this.eventName = eventName;
    }

    public final void commit(TrackContext context) {
        Log.i("TrackEvent", "commit " + eventId + "/" + eventName + " to " + context);
    }
}
