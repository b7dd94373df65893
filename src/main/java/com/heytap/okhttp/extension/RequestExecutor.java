package com.heytap.okhttp.extension;

import com.heytap.common.api.RequestDispatcher;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.net.NetRequest;
import com.heytap.nearx.net.NetResponse;

import java.io.IOException;

import unnamed.Intrinsics;

/**
 * Adapts the cloud config HttpClient interface to the center's RequestDispatcher. Every request
 * goes through it unchanged.
 */
public final class RequestExecutor implements HttpClient {
    final RequestDispatcher dispatcher;

    RequestExecutor(RequestDispatcher requestDispatcher) {
        this.dispatcher = requestDispatcher;
    }

    @Override
    public final NetResponse execute(NetRequest request) throws IOException {
        Intrinsics.b(request, "request");
        return this.dispatcher.doRequest(request);
    }
}
