/*
 * Opens a download connection with OkHttp: it builds a request for the url with the given headers,
 * runs it synchronously on the shared client from DownloadComponentManager, and wraps the response
 * in an HttpStreamConnection. The wrapper reads the body as a stream, decoding it with
 * GZIPInputStream when the response declares gzip encoding, and exposes headers and status code
 * from that same response. Callers read through getInputStream and call end to close the body;
 * cancel only aborts the call.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadHttpService;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpStreamConnection;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpFetcher implements DownloadHttpService {
    @Override
    public final HttpConnection openConnection(int id, String url, List<HttpHeader> headers) throws IOException {
        final Call httpCall;
        final Response httpResponse;
        final ResponseBody body;
        final InputStream rawStream;
        // The client is shared, not built per request; a missing client fails the open with an
        // IOException instead of returning null.
        OkHttpClient client = DownloadComponentManager.getOkHttpClient();
        if (client == null) {
            throw new IOException("can't get httpClient");
        }
        Request.Builder builder = new Request.Builder().url(url);
        // addHeader appends, so a name given twice is sent twice; each value passes through
        // DownloadUtils.formatHeaderValue first.
        if (headers != null && headers.size() > 0) {
            for (HttpHeader httpHeader : headers) {
                builder.addHeader(httpHeader.getName(), DownloadUtils.formatHeaderValue(httpHeader.getValue()));
            }
        }
        httpCall = client.newCall(builder.build());
        // Blocks the calling thread until the response headers arrive; network errors surface here
        // as IOException.
        httpResponse = httpCall.execute();
        if (httpResponse == null) {
            throw new IOException("can't get response");
        }
        body = httpResponse.body();
        if (body != null) {
            rawStream = body.byteStream();
            final String contentEncoding = httpResponse.header("Content-Encoding");
            // Wrap gzip-encoded bodies unless the stream is already a GZIPInputStream
            final InputStream stream = contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding) && !(rawStream instanceof GZIPInputStream)
                    ? new GZIPInputStream(rawStream) : rawStream;
            // The anonymous connection closes over the call, response, body and decoded stream, so
            // getInputStream hands back the same stream on every call.
            return new HttpStreamConnection() {
                @Override
                public final InputStream getInputStream() throws IOException {
                    return stream;
                }

                @Override
                public final String getResponseHeaderField(String name) {
                    return httpResponse.header(name);
                }

                @Override
                public final int getResponseCode() throws IOException {
                    return httpResponse.code();
                }

                @Override
                public final void cancel() {
                    if (httpCall != null && !httpCall.isCanceled()) {
                        httpCall.cancel();
                    }
                }

                // Closes the body, then cancels the call if still live; any error is swallowed so
                // cleanup never throws to the caller.
                @Override
                public final void end() {
                    try {
                        if (body != null) {
                            body.close();
                        }
                        if (httpCall != null && !httpCall.isCanceled()) {
                            httpCall.cancel();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            };
        }
        // A response with no body gives null, so callers must check before use.
        return null;
    }
}
