package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

/** An HTTP connection whose body is read as a stream; end() releases it. */
public interface HttpStreamConnection extends HttpConnection {
    /**
     * Getting the body can fail with IOException; end() declares no exception.
     */
    InputStream getInputStream() throws IOException;

    void end();
}
