/*
 * Bag of public, mutable fields that is read when a centre is built. Nothing is validated, so
 * callers set what they need after construction; only the context comes through the constructor.
 */
package com.heytap.nearx.okhttp.extension;

import android.content.Context;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.common.iinterface.IUnexpectedCallback;
import com.heytap.httpdns.config.AllnetDnsConfig;
import com.heytap.httpdns.config.ApiEnv;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.nearx.http.detector.DetectListener;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.trace.TraceSetting;

import java.util.concurrent.ExecutorService;

/** Settings of a network centre (see HeyCenterFactory); every feature is off by default. */
public class HeyConfig {
    public Context context;
    public LogLevel logLevel = LogLevel.LEVEL_INFO;
    public Logger.ILogHook logHook;
    public String heyTapId = "";
    public String appId = "";
    /**
     * Field initializers give each instance its own config objects, so changing one HeyConfig's
     * objects does not touch another's.
     */
    public HttpStatConfig statConfig = new HttpStatConfig();
    /**
     * Null unless the app supplies its own executor.
     */
    public ExecutorService threadPool;
    public IPv6Config iPv6Config = new IPv6Config();
    public TraceSetting appTraceConfig = new TraceSetting();
    public String cloudProductId = "";
    public String cloudArea = "";
    public HttpDnsConfig httpDnsConfig = new HttpDnsConfig();
    public AllnetDnsConfig extDnsConf = new AllnetDnsConfig(false, "", "", "");
    public ApiEnv apiEnv = ApiEnv.RELEASE;
    public String defUserAgent;
    public IUnexpectedCallback unexpectedCallback;
    public String channelId = "";
    public String builderNum = "";
    /**
     * Boxed, so it can also be set to null, which is distinct from FALSE.
     */
    public Boolean enableNetDetect = Boolean.FALSE;
    public DetectListener detectListener;

    public HeyConfig(Context context) {
        this.context = context;
    }
}
