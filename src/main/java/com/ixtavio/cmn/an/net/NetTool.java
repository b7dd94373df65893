package com.ixtavio.cmn.an.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs requests over HttpURLConnection without following redirects (callers handle 3xx). Each
 * request is registered under a task code until shutdown or release closes it.
 */
public final class NetTool {

    private static final AtomicLong TASK_CODE = new AtomicLong();
    private static final Map<Long, HttpURLConnection> CONNECTIONS = new ConcurrentHashMap<Long, HttpURLConnection>();

    private NetTool() {
    }

    public static long getTaskCode() {
        return TASK_CODE.incrementAndGet();
    }

    public static NetResponse execute(Context context, long taskCode, NetRequest request) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection conn = (HttpURLConnection) (request.proxy != null ? url.openConnection(request.proxy)
                : url.openConnection());
        CONNECTIONS.put(taskCode, conn);
        if (conn instanceof HttpsURLConnection) {
            if (request.sslSocketFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory);
            }
            if (request.hostnameVerifier != null) {
                ((HttpsURLConnection) conn).setHostnameVerifier(request.hostnameVerifier);
            }
        }
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(request.httpMethod);
        if (request.connectTimeout > 0) {
            conn.setConnectTimeout(request.connectTimeout);
        }
        if (request.readTimeout > 0) {
            conn.setReadTimeout(request.readTimeout);
        }
        if (request.headerMap != null) {
            for (Map.Entry<String, String> e : request.headerMap.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        if (request.data != null && request.data.length > 0) {
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(request.data);
            os.close();
        }
        int code = conn.getResponseCode();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String length = conn.getHeaderField("Content-Length");
        return new NetResponse(code, length != null ? Long.parseLong(length.trim()) : -1L, headers, is);
    }

    /** Closes the connection of the task code; unknown codes are ignored. */
    public static void shutdown(long taskCode) {
        HttpURLConnection conn = CONNECTIONS.remove(taskCode);
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static final NetTool INSTANCE = new NetTool();
    /** Origin ("https://host") -> address its requests go to instead. */
    private static final Map<String, String> ADDRESSES = new ConcurrentHashMap<String, String>();

    public static NetTool getInstance() {
        return INSTANCE;
    }

    /**
     * Sends requests for an origin ("https://host") to another address, for example a server on
     * this machine; a null address removes the mapping.
     */
    public static void setAddress(String origin, String address) {
        if (address == null) {
            ADDRESSES.remove(origin);
        } else {
            ADDRESSES.put(origin, address);
        }
    }

    /**
     * Runs one request, honouring {@link #setAddress}; null when it fails. The caller closes the
     * body with {@link NetResponse#close()}.
     */
    public NetResponse execute(Context context, NetRequest request) {
        String url = request.url;
        for (Map.Entry<String, String> e : ADDRESSES.entrySet()) {
            if (url.startsWith(e.getKey())) {
                url = e.getValue() + url.substring(e.getKey().length());
            }
        }
        NetRequest target = new NetRequest.Builder().setUrl(url).setHttpMethod(request.httpMethod)
                .setHeaderMap(request.headerMap).setData(request.data).setSSLSocketFactory(request.sslSocketFactory)
                .setProxy(request.proxy).setHostnameVerifier(request.hostnameVerifier)
                .setConnectTimeout(request.connectTimeout).setReadTimeout(request.readTimeout).build();
        long taskCode = getTaskCode();
        try {
            NetResponse response = execute(context, taskCode, target);
            // header names are looked up without regard to case, as HTTP defines them
            Map<String, String> headers = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(response.headerMap);
            return new NetResponse(response.code, response.contentLength, headers, response.inputStream);
        } catch (IOException e) {
            shutdown(taskCode);
            return null;
        } finally {
            // The connection stays open for the body; closing the body releases it.
            CONNECTIONS.remove(taskCode);
        }
    }
}
