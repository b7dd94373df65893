package com.heytap.nearx.cloudconfig.api;

import android.content.Context;

import java.util.Map;

/** Error and statistics reports of an update round. */
public interface ConfigLifecycle {
    /**
     * The controller's tracker routes these into its error path, which also reaches the
     * ConfigObserver.
     */
    void reportError(String message, Throwable throwable);

    void reportEvent(Context context, String categoryId, String eventId, Map<String, String> map);
}
