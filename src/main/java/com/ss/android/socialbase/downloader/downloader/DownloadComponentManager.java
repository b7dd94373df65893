package com.ss.android.socialbase.downloader.downloader;

import okhttp3.OkHttpClient;

/** Holds the components the download library shares; the OkHttp client is set by the host app. */
public final class DownloadComponentManager {
    /**
     * Volatile, so a client set on one thread is seen by readers on others.
     */
    private static volatile OkHttpClient okHttpClient;

    private DownloadComponentManager() {
    }

    /**
     * A null client is taken as well; getOkHttpClient then returns null.
     */
    public static void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    /** The client set by the host, or null when none was set. */
    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
