/*
 * Adapts a RequestDispatcher to the HttpClient interface by passing each request straight to
 * doRequest.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.api.RequestDispatcher;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.net.Request2;
import com.heytap.nearx.net.Response2;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class RequestExecutor implements HttpClient {
    final RequestDispatcher dispatcher;

    RequestExecutor(RequestDispatcher requestDispatcher) {
        this.dispatcher = requestDispatcher;
    }

    @Override
    public final Response2 execute(Request2 request) throws IOException {
        Intrinsics.checkParameterIsNotNull(request, "request");
        // Any IOException from the dispatcher reaches the caller unchanged. A null request throws
        // before dispatch.
        return this.dispatcher.doRequest(request);
    }
}
