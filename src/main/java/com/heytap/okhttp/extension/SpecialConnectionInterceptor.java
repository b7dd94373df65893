/*
 * OkHttp interceptor that reports each request's connection outcome, as host, port, tag value,
 * success flag and a message, to a ConnectResultListener. Nothing is reported unless HeyCenter
 * holds an enabled SpecialConnectionSwitch and a listener. A response counts as successful unless
 * its code marks failure. Connect and timeout exceptions are reported as failures and then thrown
 * on to the caller.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.Logger;
import com.heytap.common.api.ConnectResultListener;
import com.heytap.common.api.SpecialConnectionSwitch;
import com.heytap.common.bean.RequestTag;
import com.heytap.common.util.DefValueUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.heytap.nearx.tap.ConnectFailException;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

public final class SpecialConnectionInterceptor implements Interceptor {
    /**
     * May be null. In that case no component is found, nothing is reported, and nothing is logged.
     */
    private final HeyCenter center;

    /**
     * Both components are looked up again on each call, so registering or enabling them takes
     * effect on the next request.
     */
    private final void reportResult(Request request, String message, boolean success) throws UnknownHostException {
        ConnectResultListener resultListener;
        String tagValue = null;
        SpecialConnectionSwitch connectionSwitch = this.center != null ? this.center.getComponent(SpecialConnectionSwitch.class) : null;
        RequestTag requestTag = request.tag(RequestTag.class);
        HeyCenter heyCenter = this.center;
        if (heyCenter != null) {
            resultListener = heyCenter.getComponent(ConnectResultListener.class);
        } else {
            resultListener = null;
        }
        // All three conditions must hold: the switch is present, the switch is enabled, and a
        // listener is registered.
        if (!(connectionSwitch == null || !connectionSwitch.isEnabled() || resultListener == null)) {
            String host = request.url().host();
            Intrinsics.checkExpressionValueIsNotNull(host, "request.url().host()");
            if (requestTag != null) {
                // A request without a RequestTag leaves tagValue null. DefValueUtil.stringValue
                // then supplies its default.
                tagValue = requestTag.getTagValue();
            }
            resultListener.onConnectResult(host, Integer.valueOf(request.url().port()), DefValueUtil.stringValue(tagValue), success, message);
        }
    }

    public SpecialConnectionInterceptor(HeyCenter heyCenter) {
        this.center = heyCenter;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            Intrinsics.checkParameterIsNotNull(chain, "chain");
            Request request = chain.request();
            try {
                Response response = chain.proceed(request);
                boolean success = true;
                Intrinsics.checkExpressionValueIsNotNull(request, "request");
                Intrinsics.checkExpressionValueIsNotNull(response, "this");
                int code = response.code();
                // codes 399 and 500-504 are reported as failed
                if (code != 399) {
                    switch (code) {
                        case 500:
                        case 501:
                        case 502:
                        case 503:
                        case 504:
                            success = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    success = false;
                }
                // If the listener throws here, the response is not returned and that exception
                // propagates instead.
                reportResult(request, "rsp code ".concat(String.valueOf(code)), success);
                Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(request).a…Response(request, this) }");
                return response;
            } catch (ConnectException e) {
                Intrinsics.checkExpressionValueIsNotNull(request, "request");
                reportResult(request, DefValueUtil.stringValue(e.toString()), false);
                throw e;
            } catch (SocketTimeoutException e) {
                HeyCenter heyCenter = this.center;
                if (heyCenter != null) {
                    Logger logger = heyCenter.getLogger();
                    if (logger != null) {
                        // A timeout is logged under the tag "SpecialConnectionStub" before it is
                        // reported as a failure.
                        Logger.log(logger, "SpecialConnectionStub", "will mark failed when SocketTimeoutException");
                    }
                }
                Intrinsics.checkExpressionValueIsNotNull(request, "request");
                reportResult(request, DefValueUtil.stringValue(e.toString()), false);
                throw e;
            } catch (ConnectFailException e) {
                Throwable cause = e.getCause();
                // A ConnectFailException is reported only when its cause is a connect failure or a
                // timeout. Other causes are thrown on without a report.
                if (cause != null && ((cause instanceof ConnectException) || (cause instanceof SocketTimeoutException))) {
                    Intrinsics.checkExpressionValueIsNotNull(request, "request");
                    reportResult(request, DefValueUtil.stringValue(e.toString()), false);
                }
                throw e;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original object is thrown as
        // it is, with no ClassCastException.
        throw (T) thrown;
    }
}
