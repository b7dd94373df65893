package com.heytap.nearx.cloudconfig.api;

import android.content.Context;

import java.util.Map;

/** Receives the statistics events of the config component. */
public interface StatisticHandler {
    /**
     * Called next to the component's own event reporting, with the map as the reporter built it.
     */
    void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map);
}
