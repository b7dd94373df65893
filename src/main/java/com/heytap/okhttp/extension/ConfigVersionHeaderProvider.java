/*
 * Supplies two request headers for any url. TAP-APP-CONF-VER carries the controller's product id
 * and version joined as "id:version", and GSLB-OKHTTP carries OkHttpVersion.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.api.RequestHeaderProvider;
import com.heytap.common.util.DefValueUtil;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.tap.OkHttpVersion;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

public final class ConfigVersionHeaderProvider implements RequestHeaderProvider {
    final CloudConfigController cloudConfig;

    ConfigVersionHeaderProvider(CloudConfigController cloudConfigController) {
        this.cloudConfig = cloudConfigController;
    }

    @Override
    public final Map<String, String> provideHeaders(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // productVersion is read on every request, so the header always carries the controller's
        // current version. For example, a pair ("app1", 7) becomes "app1:7".
        Pair versionPair = this.cloudConfig.productVersion();
        return MapsKt.mapOf(TuplesKt.to("TAP-APP-CONF-VER", DefValueUtil.stringValue((String) versionPair.getFirst() + ":" + ((Number) versionPair.getSecond()).intValue())), TuplesKt.to("GSLB-OKHTTP", OkHttpVersion.getVersion()));
    }
}
