/*
 * Implements RetryPolicy by keeping the controller given to initialize and, on each failed
 * request, writing one log line through that controller's logger. Nothing is retried, and
 * onRequestFailed does nothing until initialize has run.
 */
package com.heytap.nearx.cloudconfig.retry;

import android.content.Context;

import com.heytap.common.Logger;
import com.heytap.nearx.cloudconfig.CloudConfigController;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Default retry policy: it only logs the failed request.
 */
public final class DefaultRetryPolicy implements RetryPolicy {
    /**
     * Null until initialize is called; the context and map passed there are only checked for null,
     * not kept.
     */
    private CloudConfigController cloudConfig;

    @Override
    public final void initialize(CloudConfigController cloudConfigCtrl, Context context,
                           Map<String, String> map) {
        Intrinsics.checkParameterIsNotNull(cloudConfigCtrl, "cloudConfigCtrl");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.cloudConfig = cloudConfigCtrl;
    }

    @Override
    public final void onRequestFailed(final String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        CloudConfigController ctrl = this.cloudConfig;
        if (ctrl != null) {
            Logger logger = ctrl.getLogger();
            if (logger != null) {
                // 12: the last two arguments take their default values
                Logger.log(logger, "DefaultRetryPolicyTAG", "request failed.....default policy catch", null, null, 12);
            }
        }
    }
}
