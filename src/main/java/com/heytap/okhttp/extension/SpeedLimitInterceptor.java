/*
 * When SpeedManager reports speed limiting enabled for this client, wraps the request body and the
 * response body in speed-limited bodies. Those bodies get the manager's current SpeedDetector and
 * SpeedLimiter. When limiting is off, the request goes through untouched.
 */
package com.heytap.okhttp.extension;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.heytap.nearx.tap.SpeedDetector;
import com.heytap.nearx.tap.SpeedLimitRequestBody;
import com.heytap.nearx.tap.SpeedLimitResponseBody;
import com.heytap.nearx.tap.SpeedLimiter;
import com.heytap.nearx.tap.SpeedManager;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedLimitInterceptor implements Interceptor {
    private final OkHttpClient client;

    public SpeedLimitInterceptor(OkHttpClient okHttpClient) {
        Intrinsics.checkParameterIsNotNull(okHttpClient, "client");
        this.client = okHttpClient;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        // Checked on every call, so enabling or disabling limiting applies from the next request
        // on.
        if (!SpeedManager.Companion.getInstance().isEnabled(this.client)) {
            Response proceed = chain.proceed(chain.request());
            Intrinsics.checkExpressionValueIsNotNull(proceed, "chain.proceed(chain.request())");
            return proceed;
        }
        Request request = chain.request();
        RequestBody body = request.body();
        // Requests without a body, such as a plain GET, are sent unchanged. Only the response is
        // wrapped.
        if (body != null) {
            Request.Builder newBuilder = request.newBuilder();
            String method = request.method();
            Intrinsics.checkExpressionValueIsNotNull(body, "it");
            SpeedDetector speedDetector = SpeedManager.Companion.getInstance().getSpeedDetector();
            SpeedLimiter speedLimiter = SpeedManager.Companion.getInstance().getSpeedLimiter();
            // The request is rebuilt with its original method, so only the body changes. The
            // detector and limiter are taken from the singleton each time, not cached.
            Request limitedRequest = newBuilder.method(method, new SpeedLimitRequestBody(body, speedDetector, speedLimiter)).build();
            if (limitedRequest != null) {
                request = limitedRequest;
            }
        }
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        // A response without a body is returned as it is. Otherwise a copy carrying the wrapped
        // body is returned.
        if (responseBody != null) {
            Response.Builder newBuilder = response.newBuilder();
            Intrinsics.checkExpressionValueIsNotNull(responseBody, "it");
            SpeedDetector speedDetector = SpeedManager.Companion.getInstance().getSpeedDetector();
            SpeedLimiter speedLimiter = SpeedManager.Companion.getInstance().getSpeedLimiter();
            Response limitedResponse = newBuilder.body(new SpeedLimitResponseBody(responseBody, speedDetector, speedLimiter)).build();
            if (limitedResponse != null) {
                return limitedResponse;
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(response, "response");
        return response;
    }
}
