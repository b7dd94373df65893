/*
 * Maps a config service class to its config code: SwitchConfig gets the IPv6 code, TraceConfig
 * gets the trace code, and any other class gets an empty code. Every answer uses version -1.
 */
package com.heytap.okhttp.extension;

import com.heytap.ipswitcher.config.SwitchConfig;
import com.heytap.nearx.cloudconfig.api.ConfigCodeProvider;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.okhttp.trace.TraceConfig;
import com.heytap.trace.TraceSetting;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceConfigProvider implements ConfigCodeProvider {
    final IPv6Config ipv6Config;
    final TraceSetting traceConfig;

    ServiceConfigProvider(IPv6Config iPv6Config, TraceSetting traceSetting) {
        this.ipv6Config = iPv6Config;
        this.traceConfig = traceSetting;
    }

    @Override
    public final Pair<String, Integer> configInfo(Class<?> service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // Classes are compared by equality, so a subclass of SwitchConfig or TraceConfig gets the
        // empty-code fallback.
        if (Intrinsics.areEqual(service, SwitchConfig.class)) {
            return new Pair(this.ipv6Config.getIpv6ConfigCode(), Integer.valueOf(-1));
        }
        // Any class other than SwitchConfig or TraceConfig, for example String.class, yields ("",
        // -1).
        return Intrinsics.areEqual(service, TraceConfig.class) ? new Pair(this.traceConfig.getConfigCode(), Integer.valueOf(-1)) : new Pair("", Integer.valueOf(-1));
    }
}
