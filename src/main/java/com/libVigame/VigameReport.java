package com.libVigame;

import unnamed.PostReportTask;
import unnamed.PostResultTask;
import unnamed.UrlPingTask;

/**
 * Network calls of the app shell, each on its own worker thread. The server address is read from
 * the system property "vigame.server" (for example "http://127.0.0.1:8080"); without it no
 * request leaves the device: the URLs are not valid and each task ends as on a network error.
 */
public class VigameReport {
    public static final String SERVER_PROPERTY = "vigame.server";

    public interface NetResponseCallback {
        void onResult(String body);
    }

    public static String url(String path) {
        return System.getProperty(SERVER_PROPERTY, "") + path;
    }

    /** One POST; the callback gets the reply body, and only on HTTP 200. */
    public static void netPost(String url, NetResponseCallback callback) {
        // Every call starts a new thread, with no pool and no ordering between calls.
        new Thread(new PostResultTask(url, callback)).start();
    }

    /** JSON POST, up to three tries. */
    public static void netPostReport(String url, String json) {
        new Thread(new PostReportTask(url, json)).start();
    }

    /** GET, up to three tries. */
    public static void ping(String url) {
        new Thread(new UrlPingTask(url)).start();
    }
}
