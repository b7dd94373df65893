/*
 * Reads the TAP-APP-CONF-VER response header and, if the product id in it matches this listener's,
 * passes the version number in it to the cloud config controller. It is the reverse of
 * ConfigVersionHeaderProvider, which writes the same header in the same "id:version" form.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.api.ResponseHeaderListener;
import com.heytap.common.util.DefValueUtil;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppConfigVersionListener implements ResponseHeaderListener {
    final CloudConfigController cloudConfig;
    final HeyCenter center;
    final String productId;

    AppConfigVersionListener(CloudConfigController cloudConfigController, HeyCenter heyCenter, String productId) {
        this.cloudConfig = cloudConfigController;
        this.center = heyCenter;
        this.productId = productId;
    }

    @Override
    public final void onHeaderReceived(String url, Function1<? super String, String> headerGet) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(headerGet, "headerGet");
        // The header is looked up through the supplied function. A null value means the header is
        // absent, and nothing is done.
        String headerValue = headerGet.invoke("TAP-APP-CONF-VER");
        if (headerValue != null) {
            // header value has the form "productId:version"
            List parts = StringsKt.split(headerValue, new String[]{":"}, false, 0);
            // A value with no colon gives a single part and is ignored. Parts past the second are
            // dropped, so "app1:3:9" is read as id "app1" and version 3.
            if (parts.size() >= 2) {
                String headerProductId = ((String) CollectionsKt.first(parts)).toString();
                // toIntOrNull gives null for text that is not a number, such as "app1:x".
                // DefValueUtil.intValue then supplies its default in place of null, and that
                // default is what gets reported.
                int version = DefValueUtil.intValue(StringsKt.toIntOrNull((String) parts.get(1)));
                // A header for another product id is ignored, so one product's version never
                // updates another product's controller.
                if (Intrinsics.areEqual(headerProductId, this.productId)) {
                    this.cloudConfig.notifyConfigVersion(version);
                }
            }
        }
    }
}
