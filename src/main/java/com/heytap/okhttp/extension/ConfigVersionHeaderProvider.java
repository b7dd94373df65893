package com.heytap.okhttp.extension;

import com.heytap.common.api.RequestHeaderProvider;
import com.heytap.common.util.DefValueUtil;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.tap.OkHttpVersion;

import java.util.Map;

import kotlin.Pair;
import unnamed.Intrinsics;
import unnamed.MapsKt;
import unnamed.TuplesKt;

/**
 * Attaches this product's current config version and the okhttp version to every outgoing request.
 */
public final class ConfigVersionHeaderProvider implements RequestHeaderProvider {
    final CloudConfigController cloudConfig;

    ConfigVersionHeaderProvider(CloudConfigController cloudConfigController) {
        this.cloudConfig = cloudConfigController;
    }

    @Override
    public final Map<String, String> provideHeaders(String url) {
        Intrinsics.b(url, "url");
        Pair versionPair = this.cloudConfig.productVersion();
        // The header value has the same "productId:version" form that AppConfigVersionListener
        // parses. For example, ("abc", 3) becomes "abc:3".
        return MapsKt.a(TuplesKt.a("TAP-APP-CONF-VER", DefValueUtil.stringValue((String) versionPair.a() + ":" + ((Number) versionPair.b()).intValue())), TuplesKt.a("GSLB-OKHTTP", OkHttpVersion.getVersion()));
    }
}
