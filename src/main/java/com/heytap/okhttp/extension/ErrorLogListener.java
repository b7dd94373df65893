/*
 * Forwards cloud config errors to the ExceptionReporter component registered in HeyCenter. The
 * reporter is looked up on each error.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.api.ExceptionReporter;
import com.heytap.nearx.cloudconfig.api.ConfigObserver;
import com.heytap.nearx.taphttp.core.HeyCenter;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorLogListener implements ConfigObserver {
    final HeyCenter center;

    ErrorLogListener(HeyCenter heyCenter) {
        this.center = heyCenter;
    }

    @Override
    public final void onError(final String msg, final Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        // When no reporter is registered, the error is dropped without any record.
        ExceptionReporter reporter = this.center.getComponent(ExceptionReporter.class);
        if (reporter != null) {
            reporter.reportException(msg, throwable);
        }
    }
}
