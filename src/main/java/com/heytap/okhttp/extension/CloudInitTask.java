/*
 * Builds one cloud config controller from HeyConfig and wires it into up to four features: the
 * IPv6 switcher, app tracing, network detection and retry logic. Each feature runs only when its
 * own setting allows it, and every feature that runs gets the same controller instance. If
 * createCloudConfig returns null, each branch that runs calls throwNpe, which throws a
 * NullPointerException before that feature is bound. The detector and the retry logic are
 * registered in HeyCenter as components keyed by their class.
 */
package com.heytap.okhttp.extension;

import android.content.Context;

import com.heytap.common.Logger;
import com.heytap.ipswitcher.IPSwitcher;
import com.heytap.nearx.cloudconfig.CloudConfigController;
import com.heytap.nearx.http.detector.DetectListener;
import com.heytap.nearx.http.detector.NetworkDetector;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.okhttp.trace.TraceConfigHolder;
import com.heytap.nearx.tap.AppTraceManager;
import com.heytap.nearx.tap.NetDetectorFactory;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.retry.RetryLogic;
import com.heytap.retry.RetryLogicFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

final class CloudInitTask implements Runnable {
    final HeyConfig config;
    final HeyCenter center;
    final IPSwitcher ipSwitcher;
    final Logger logger;

    CloudInitTask(HeyConfig config, HeyCenter center, IPSwitcher ipSwitcher, Logger logger) {
        this.config = config;
        this.center = center;
        this.ipSwitcher = ipSwitcher;
        this.logger = logger;
    }

    @Override
    public final void run() {
        // The controller is created even when no feature below is enabled. It is created once and
        // then shared by every branch.
        CloudConfigController cloudConfigController = HeyCenterFactory.createCloudConfig(this.center, this.config);
        if (this.config.iPv6Config.getUseIpv6Switcher()) {
            if (cloudConfigController == null) {
                Intrinsics.throwNpe();
            }
            String cloudProductId = this.config.cloudProductId;
            // Each branch checks cloudProductId again; a null id throws here before the feature is
            // touched. A blank but non-null id passes these checks.
            Intrinsics.checkExpressionValueIsNotNull(cloudProductId, "cloudProductId");
            this.ipSwitcher.attachCloudConfig(cloudConfigController, this.center, cloudProductId);
        }
        if (this.config.appTraceConfig.enable()) {
            AppTraceManager traceManager = AppTraceManager.INSTANCE;
            String cloudProductId = this.config.cloudProductId;
            Intrinsics.checkExpressionValueIsNotNull(cloudProductId, "cloudProductId");
            TraceConfigHolder traceHolder = traceManager.obtainTraceHolder(cloudProductId, this.logger);
            if (cloudConfigController == null) {
                Intrinsics.throwNpe();
            }
            traceHolder.bindCloudConfig(cloudConfigController);
        }
        Boolean enableNetDetect = this.config.enableNetDetect;
        // enableNetDetect is a boxed Boolean. A null value throws here instead of failing on
        // unboxing.
        Intrinsics.checkExpressionValueIsNotNull(enableNetDetect, "enableNetDetect");
        if (enableNetDetect.booleanValue()) {
            NetDetectorFactory detectorFactory = NetDetectorFactory.INSTANCE;
            Context context = this.config.context;
            String cloudProductId = this.config.cloudProductId;
            Intrinsics.checkExpressionValueIsNotNull(cloudProductId, "cloudProductId");
            if (cloudConfigController == null) {
                Intrinsics.throwNpe();
            }
            NetworkDetector detector = detectorFactory.createDetector(context, cloudProductId, cloudConfigController);
            // Registering under NetworkDetector.class makes the detector the component other code
            // gets for that key.
            this.center.regComponent(NetworkDetector.class, detector);
            DetectListener detectListener = this.config.detectListener;
            // The detect listener is optional and is registered only when the config supplies one,
            // and only when net detection is on.
            if (detectListener != null) {
                this.center.regComponent(DetectListener.class, detectListener);
            }
        }
        String cloudProductId = this.config.cloudProductId;
        Intrinsics.checkExpressionValueIsNotNull(cloudProductId, "cloudProductId");
        // Retry logic is set up only for a non-blank id. For example, "" or "  " skips it, while
        // "app1" creates, registers and binds a RetryLogic.
        if (!StringsKt.isBlank(cloudProductId)) {
            RetryLogic retryLogic = RetryLogicFactory.create(cloudProductId);
            this.center.regComponent(RetryLogic.class, retryLogic);
            if (cloudConfigController == null) {
                Intrinsics.throwNpe();
            }
            retryLogic.bindCloudConfig(cloudConfigController);
        }
    }
}
