package com.heytap.okhttp.extension;

import com.heytap.common.api.ExceptionReporter;
import com.heytap.nearx.cloudconfig.api.ConfigObserver;
import com.heytap.nearx.taphttp.core.HeyCenter;

import unnamed.Intrinsics;

/**
 * Observer handed to cloud config for error reports. All arguments are checked for null.
 */
public final class ErrorLogListener implements ConfigObserver {
    final HeyCenter center;

    ErrorLogListener(HeyCenter heyCenter) {
        this.center = heyCenter;
    }

    @Override
    public final void onError(final String msg, final Throwable throwable) {
        Intrinsics.b(msg, "msg");
        Intrinsics.b(throwable, "throwable");
        this.center.getComponent(ExceptionReporter.class);
    }
}
