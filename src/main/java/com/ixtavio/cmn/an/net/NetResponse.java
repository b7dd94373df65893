package com.ixtavio.cmn.an.net;

import java.io.InputStream;
import java.util.Map;

/**
 * Status, length (-1 when unknown), headers (names as the server sent them) and the open body of
 * one response from {@link NetTool}. The body stays open until NetTool.shutdown(taskCode).
 */
public final class NetResponse {
    public final int code;
    public final long contentLength;
    public final Map<String, String> headerMap;
    public final InputStream inputStream;

    public NetResponse(int code, long contentLength, Map<String, String> headerMap, InputStream inputStream) {
        this.code = code;
        this.contentLength = contentLength;
        this.headerMap = headerMap;
        this.inputStream = inputStream;
    }

    @Override
    public String toString() {
        return "NetResponse{code=" + code + ", contentLength=" + contentLength + ", headerMap=" + headerMap + '}';
    }

    /** Closes the body. */
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (java.io.IOException ignored) {
                // nothing left to release
            }
        }
    }
}
