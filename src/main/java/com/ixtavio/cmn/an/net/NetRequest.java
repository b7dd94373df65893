/*
 * Holds an immutable set of HTTP request settings, filled through the nested Builder and read as
 * public final fields by NetTool. build() checks only that the URL is non-empty. The method falls
 * back to GET when unset. NetTool applies a timeout only when it is above 0, so 0 or a negative
 * value leaves the connection's default.
 */
package com.ixtavio.cmn.an.net;

import java.net.Proxy;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request for {@link NetTool}. Timeouts are in milliseconds; 0 keeps the defaults.
 */
public final class NetRequest {
    public final String url;
    public final String httpMethod;
    /**
     * The map and the data array are stored as given, not copied, so changes the caller makes to
     * them after build also show in this request.
     */
    public final Map<String, String> headerMap;
    public final byte[] data;
    public final SSLSocketFactory sslSocketFactory;
    public final Proxy proxy;
    public final HostnameVerifier hostnameVerifier;
    public final int connectTimeout;
    public final int readTimeout;

    private NetRequest(Builder b) {
        this.url = b.url;
        // A null method becomes "GET"; any other value is passed unchecked to
        // HttpURLConnection.setRequestMethod when the request runs.
        this.httpMethod = b.httpMethod != null ? b.httpMethod : "GET";
        this.headerMap = b.headerMap;
        this.data = b.data;
        this.sslSocketFactory = b.sslSocketFactory;
        this.proxy = b.proxy;
        this.hostnameVerifier = b.hostnameVerifier;
        this.connectTimeout = b.connectTimeout;
        this.readTimeout = b.readTimeout;
    }

    /**
     * The builder can be reused: each build call makes a new request from its current values, and
     * fields never set stay null or 0.
     */
    public static final class Builder {
        private String url;
        private String httpMethod;
        private Map<String, String> headerMap;
        private byte[] data;
        private SSLSocketFactory sslSocketFactory;
        private Proxy proxy;
        private HostnameVerifier hostnameVerifier;
        private int connectTimeout;
        private int readTimeout;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHttpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /** Throws IllegalArgumentException for an empty URL. */
        public NetRequest build() {
            // Only emptiness is checked here; a malformed URL first fails when NetTool builds a
            // java.net.URL from it.
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url is empty");
            }
            return new NetRequest(this);
        }
    }
}
