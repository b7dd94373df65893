// Stand-in for the external multi-region DNS SDK: init keeps its arguments, lookupType answers
// null (callers use their default), report only records the results.
package com.heytap.httpdns.config;

import android.content.Context;

import com.heytap.httpdns.AllnetResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class AllnetDns {
    private static volatile AllnetDns instance;
    public final String region;
    public final String appId;
    public final List<AllnetResult> reports = new CopyOnWriteArrayList<>();

    private AllnetDns(String region, String appId) {
        this.region = region;
        this.appId = appId;
    }

    public static void init(Context context, String region, String appId, String appSecret, Executor executor) {
        instance = new AllnetDns(region, appId);
    }

    public static AllnetDns instance() {
        return instance;
    }

    public static Integer lookupType(AllnetDns dns) {
        return null;
    }

    public static void report(AllnetDns dns, ExtDnsCallback callback, String url, String ip, AllnetResult result) {
        dns.reports.add(result);
    }
}
