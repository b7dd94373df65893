package com.ss.android.socialbase.downloader.network;

import java.io.IOException;

/** An open HTTP response: its code and headers, and a way to stop it. */
public interface HttpConnection {
    /**
     * Reading the code may fail with IOException; the header lookup declares none.
     */
    int getResponseCode() throws IOException;

    String getResponseHeaderField(String name);

    void cancel();
}
