// Stand-in for the external multi-region DNS SDK: init makes the one instance, lookupType answers
// null (callers use their default), report drops the result.
package com.heytap.httpdns.config;

import android.content.Context;

import com.heytap.httpdns.AllnetResult;

import java.util.concurrent.Executor;

public final class AllnetDns {
    private static volatile AllnetDns instance;

    public static void init(Context context, String region, String appId, String appSecret, Executor executor) {
        instance = new AllnetDns();
    }

    public static AllnetDns instance() {
        return instance;
    }

    public static Integer lookupType(AllnetDns dns) {
        return null;
    }

    public static void report(AllnetDns dns, ExtDnsCallback callback, String url, String ip, AllnetResult result) {
    }
}
