/*
 * Gives every config lookup the IPv6 config code with version -1, whichever service class is asked
 * for.
 */
package com.heytap.okhttp.extension;

import com.heytap.nearx.cloudconfig.api.ConfigCodeProvider;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class Ipv6ConfigProvider implements ConfigCodeProvider {
    final IPv6Config ipv6Config;

    Ipv6ConfigProvider(IPv6Config iPv6Config) {
        this.ipv6Config = iPv6Config;
    }

    @Override
    public final Pair<String, Integer> configInfo(Class<?> service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // The service class is only checked for null; it never changes the result.
        return new Pair(this.ipv6Config.getIpv6ConfigCode(), Integer.valueOf(-1));
    }
}
