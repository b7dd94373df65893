/*
 * Asks a config server whether config items have updates. checkUpdate gathers device and app
 * conditions for a scope into a protobuf request. postConfigRequest serializes that request, gzips
 * it, URL-encodes it and sends it as a body query parameter through the HttpClient. A successful
 * reply is gunzipped and decoded into a CheckUpdateConfigResponse. An HTTP failure, I/O error or
 * timeout is logged at error level and turned into a response that carries only a code.
 */
package com.heytap.nearx.cloudconfig.update;

import com.heytap.common.Logger;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.net.Request2;
import com.heytap.nearx.net.Response2;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.SystemCondition;
import com.heytap.nearx.cloudconfig.device.ConditionProvider;
import com.heytap.nearx.cloudconfig.util.CodecUtils;
import com.squareup.wire.ProtoAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class UpdateConfigChecker {
    public static final Companion Companion = new Companion((byte) 0);
    private final HttpClient client;
    private final Logger logger;
    private final String updateUrl;
    /**
     * Goes into the request as product_id; the header value is later read back from the built
     * request, not from this field.
     */
    private final String productId;
    /**
     * Resolved again for each call of checkUpdate through forScope, so each request carries the
     * conditions of its own scope.
     */
    private final ConditionProvider matchConditions;

    public UpdateConfigChecker(HttpClient client, Logger logger, String updateUrl, String productId, ConditionProvider matchConditions) {
        Intrinsics.checkParameterIsNotNull(client, "client");
        Intrinsics.checkParameterIsNotNull(logger, "logger");
        Intrinsics.checkParameterIsNotNull(updateUrl, "updateUrl");
        Intrinsics.checkParameterIsNotNull(productId, "productId");
        Intrinsics.checkParameterIsNotNull(matchConditions, "matchConditions");

        this.client = client;
        this.logger = logger;
        this.updateUrl = updateUrl;
        this.productId = productId;
        this.matchConditions = matchConditions;
    }

    /**
     * Returns the decoded reply on success, or else a response whose first field is the HTTP code,
     * or -1 when no response was received, with every other field null. Only IOException and
     * TimeoutException from the send and decode steps are absorbed. Any Throwable from the encode
     * and gzip steps, or any other Throwable, propagates unchanged.
     */
    private final CheckUpdateConfigResponse postConfigRequest(final CheckUpdateConfigRequest request) {
        try {
            String url = this.updateUrl;
            CodecUtils.Encoder encoder = CodecUtils.urlEncoder();
            byte[] requestBytes = CheckUpdateConfigRequest.ADAPTER.encode(request);
            Intrinsics.checkExpressionValueIsNotNull(requestBytes, "CheckUpdateConfigRequest…Request\n                )");
            byte[] encodedBytes = encoder.encode(UpdateConfigChecker.gzip(requestBytes));
            // The hibyte-0 String constructor turns each byte into the char with the same low 8
            // bits, so the encoded bytes become query text one to one without a charset.
            String body = new String(encodedBytes, 0, 0, encodedBytes.length);
            Intrinsics.checkExpressionValueIsNotNull(body, "Base64.getUrlEncoder().e…   ).gzip()\n            )");
            // Example: a URL ending in path?a=1 gets &body=... appended, while one ending in path
            // gets ?body=....
            String separator = StringsKt.contains(url, "?", false) ? "&body=" : "?body=";
            String requestUrl = url + separator + body;
            String cloudConfProductId = request.getProduct_id();
            // A request without a product_id sends an empty header value instead of failing.
            if (cloudConfProductId == null) {
                cloudConfProductId = "";
            }
            Request2 httpRequest = new Request2.RequestBuilder().url(requestUrl)
                    .addHeader("cloud_conf_product_id", cloudConfProductId)
                    .setTimeout(10000, 10000, -1).build();
            Response2 response = null;
            try {
                // execute() can throw TimeoutException without declaring it
                if (false) {
                    throw (TimeoutException) null;
                }
                response = client.execute(httpRequest);
                if (response.isSuccess() && response.getBody() != null) {
                    ProtoAdapter<CheckUpdateConfigResponse> adapter = CheckUpdateConfigResponse.ADAPTER;
                    byte[] byteArray = response.getBody();
                    if (byteArray == null) {
                        Intrinsics.throwNpe();
                    }
                    // The reply body is expected to be gzip, and it is fully decompressed before
                    // the protobuf decode. A body that is not gzip or not a valid message throws
                    // IOException, which is caught below, so the caller gets the fallback carrying
                    // the reply's own code.
                    Source source = Okio.source(new ByteArrayInputStream(byteArray));
                    BufferedSource gzipSource = Okio.buffer(new GzipSource(source));
                    byte[] decompressed = gzipSource.readByteArray();
                    gzipSource.close();
                    CheckUpdateConfigResponse checkUpdateConfigResponse = adapter.decode(decompressed);
                    String dataStr = "url: " + httpRequest.getUrl() + " \n request: " + request + " \n " +
                            "response " + checkUpdateConfigResponse;
                    Logger.info(logger, "CheckUpdateRequest", dataStr, null, null, 12);
                    Intrinsics.checkExpressionValueIsNotNull(checkUpdateConfigResponse, "CheckUpdateConfigRespons…t()\n                    }");
                    return checkUpdateConfigResponse;
                } else {
                    // The body is decoded as UTF-8 only for the log text; a missing body prints as
                    // null.
                    byte[] errorBody = response.getBody();
                    String dataStr = "url: " + httpRequest.getUrl() + " , request: " + request + " \n error response: code[" + response.getCode() + "], header[" + response.getHeaders() + "],\n body:[" + (errorBody != null ? new String(errorBody, Charsets.UTF_8) : null) + "] ";
                    logError(this, dataStr);
                }
            } catch (IOException e) {
                StringBuilder builder = new StringBuilder().append("url: ").append(httpRequest.getUrl()).append(" , request: ")
                        .append(request).append(" \n error :").append(e).append(' ');
                String dataStr = builder.toString();
                logError(this, dataStr);
            } catch (TimeoutException e) {
                StringBuilder builder = new StringBuilder().append("url: ").append(httpRequest.getUrl()).append(" , request: ")
                        .append(request).append(" \n error :").append(e).append("  ");
                String dataStr = builder.toString();
                logError(this, dataStr);
            }
            // response is still null when execute threw, which gives code -1. If execute returned
            // but the decode failed, the fallback keeps that response's code.
            return new CheckUpdateConfigResponse(response != null ? Integer.valueOf(response.getCode()) : Integer.valueOf(-1),
                    null, null, null, null);
        } catch (Throwable thrown) {
            // Passes the original Throwable on without wrapping it, so callers see the real
            // exception type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fixes the tag to CheckUpdateRequest, so every failure branch logs under the same tag as the
     * success log.
     */
    private static void logError(UpdateConfigChecker checker, Object msg) {
        checker.log(msg, "CheckUpdateRequest");
    }

    /**
     * Messages routed through here are logged at error level.
     */
    private final void log(Object msg, String tag) {
        // String.valueOf turns a null message into the text null instead of failing.
        Logger.error(logger, tag, String.valueOf(msg), null,
                null, 12);
    }

    /**
     * Sends all items in one request. The trailing nulls are passed for the last SystemCondition
     * field and the last request field.
     */
    public final CheckUpdateConfigResponse checkUpdate(List<CheckUpdateConfigItem> items, int scope) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        ConditionProvider conditions = this.matchConditions.forScope(scope);
        return this.postConfigRequest(new CheckUpdateConfigRequest(items, this.productId,
                        new SystemCondition(
                        conditions.getRegionCode(), conditions.getVersionCode(), conditions.getBuildNumber(),
                        conditions.getChannelId(), conditions.getModel(), conditions.getRomVersion(),
                        conditions.getAndroidVersionCode(), conditions.getOsVersion(), conditions.getPackageName(),
                        conditions.getNetworkType(), conditions.getSdkVersion(), null
                        ),
                        conditions.getCustomParams(), null));
    }

    private static byte[] gzip(byte[] sourceByteArray)
     throws Throwable {
        // The input length is only an initial capacity; the stream grows if the gzip output is
        // larger.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(sourceByteArray.length);
        byte[] compressed;
        try {
            Sink sink = Okio.sink(byteOutputStream);
            BufferedSink result = Okio.buffer(new GzipSink(sink));
            try {
                result.write(sourceByteArray);
            } finally {
                // Closing the gzip sink flushes its buffer and writes the gzip trailer, so the
                // bytes are copied out only after this close.
                result.close();
            }
            compressed = byteOutputStream.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(compressed, "byteOutputStream.toByteArray()");
        } finally {
            // Closing a ByteArrayOutputStream leaves its content unaffected, and toByteArray has
            // already returned a copy.
            byteOutputStream.close();
        }
        return compressed;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at run time. The
        // RuntimeException return type only lets the caller write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes a byte it never uses and delegates to the private constructor; the static
         * Companion instance is created this way and holds no state.
         */
        public Companion(byte marker) {
            this();
        }
    }

}
