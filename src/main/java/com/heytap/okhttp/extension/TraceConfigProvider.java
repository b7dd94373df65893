/*
 * Gives every config lookup the trace config code with version -1, whichever service class is
 * asked for.
 */
package com.heytap.okhttp.extension;

import com.heytap.nearx.cloudconfig.api.ConfigCodeProvider;
import com.heytap.trace.TraceSetting;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class TraceConfigProvider implements ConfigCodeProvider {
    final TraceSetting traceConfig;

    TraceConfigProvider(TraceSetting traceSetting) {
        this.traceConfig = traceSetting;
    }

    @Override
    public final Pair<String, Integer> configInfo(Class<?> service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // The config code is read from the setting on each call instead of being stored here.
        return new Pair(this.traceConfig.getConfigCode(), Integer.valueOf(-1));
    }
}
