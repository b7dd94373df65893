package com.heytap.nearx.http.detector;

/**
 * @className: DetectListener
 * @packageName: com.heytap.nearx.http.detector
 * @description: Network detection listener
 */
public interface DetectListener {
}
