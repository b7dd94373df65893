/*
 * Runs one Request2 as a blocking OkHttp GET and turns the answer into a Response2 holding the
 * status, one value per header name and the fully read body. Non-2xx statuses come back as
 * responses; only transport failures throw IOException.
 */
package com.heytap.nearx.net;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The controller's network handler when the builder is given none: a plain OkHttp GET. */
public final class OkHttpNetClient implements HttpClient {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public Response2 execute(Request2 request) throws IOException {
        // newBuilder keeps the shared client's pool and dispatcher while the timeouts change for
        // this call only; zero or -1 keeps the client's default.
        OkHttpClient.Builder builder = client.newBuilder();
        if (request.getConnectTimeout() > 0) builder.connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
        if (request.getReadTimeout() > 0) builder.readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
        Request.Builder req = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            req.addHeader(h.getKey(), h.getValue());
        }
        try (Response response = builder.build().newCall(req.build()).execute()) {
            Map<String, String> headers = new LinkedHashMap<>();
            for (String name : response.headers().names()) {
                // header(name) gives the last value when a name repeats, so earlier values of that
                // name are lost.
                headers.put(name, response.header(name));
            }
            ResponseBody body = response.body();
            return new Response2(response.code(), headers, body != null ? body.bytes() : null);
        }
    }
}
