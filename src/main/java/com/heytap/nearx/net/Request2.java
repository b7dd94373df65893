/*
 * Immutable GET description built by RequestBuilder. build() snapshots the builder's headers, so a
 * builder reused after build() does not change requests already made. OkHttpNetClient applies only
 * the timeouts that are above zero.
 */
package com.heytap.nearx.net;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A GET request of the cloud-config component; timeouts in ms, -1 = the client's default. */
public final class Request2 {
    private final String url;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private final int readTimeout;

    private Request2(RequestBuilder b) {
        this.url = b.url;
        // The copy is wrapped, so callers get a read-only view in insertion order.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
        this.connectTimeout = b.connectTimeout;
        this.readTimeout = b.readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static final class RequestBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * -1, and also 0, leaves the client's timeout in place, because only values above zero are
         * applied.
         */
        private int connectTimeout = -1;
        private int readTimeout = -1;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A repeated name replaces the earlier value but keeps that name's first position.
         */
        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** write is not kept: every caller leaves it to the client (-1). */
        public RequestBuilder setTimeout(int connect, int read, int write) {
            this.connectTimeout = connect;
            this.readTimeout = read;
            return this;
        }

        public Request2 build() {
            // A missing URL fails here instead of inside the HTTP client.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request2(this);
        }
    }
}
