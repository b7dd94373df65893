package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/** Opens the HTTP connection of a download. */
public interface DownloadHttpService {
    /**
     * A connection that can't be opened surfaces as IOException, which callers must handle.
     */
    HttpConnection openConnection(int id, String url, List<HttpHeader> headers) throws IOException;
}
