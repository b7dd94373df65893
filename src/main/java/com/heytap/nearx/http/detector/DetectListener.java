package com.heytap.nearx.http.detector;

import java.util.Map;

/**
 * @className: DetectListener
 * @packageName: com.heytap.nearx.http.detector
 * @description: Network detection listener
 */
public interface DetectListener {
    /** The results of one asynchronous detection of domain, item name to result. */
    void onDetectResult(String domain, Map<String, String> result);
}
