/*
 * Immutable settings for the multi-region feature: an on/off flag, a region, an app id, an app
 * secret and an extra DNS callback. The three-argument constructor turns the feature on. equals,
 * hashCode and toString cover all five fields.
 */
package com.heytap.httpdns.config;

import kotlin.jvm.internal.Intrinsics;

/**
 * 配置多地域信息
 */

public final class AllnetDnsConfig {
    /** 是否设置开启或者关闭多地域功能 */
    private final boolean enable;
    /** 当前节点的地域信息 */
    private final String region;
    /** 业务的appId */
    private final String appId;
    /** 业务的appSecret */
    private final String appSecret;
    /** 多地域使用的额外callback */
    private final ExtDnsCallback extDnsCallback;

    public final boolean getEnable() {
        return enable;
    }

    public final String getRegion() {
        return region;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppSecret() {
        return appSecret;
    }

    public final ExtDnsCallback getExtDnsCallback() {
        return extDnsCallback;
    }

    public AllnetDnsConfig(String region, String appId, String appSecret) {
        this(true, region, appId, appSecret);
    }

    public AllnetDnsConfig(boolean enable, String region, String appId, String appSecret) {
        super();
        this.enable = enable;
        this.region = region;
        this.appId = appId;
        this.appSecret = appSecret;
        // Neither constructor takes a callback, so getExtDnsCallback returns null for every
        // instance built here.
        this.extDnsCallback = null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AllnetDnsConfig) {
                AllnetDnsConfig config = (AllnetDnsConfig) other;
                // Intrinsics.areEqual is null-safe, so two configs that leave the same fields null
                // are equal.
                if (this.enable == config.enable && Intrinsics.areEqual(this.region, config.region) && Intrinsics.areEqual(this.appId, config.appId) && Intrinsics.areEqual(this.appSecret, config.appSecret) && Intrinsics.areEqual(this.extDnsCallback, config.extDnsCallback)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Starts from 1 or 0 for the flag and folds in each field with factor 31. A null field
        // adds 0, which keeps the hash consistent with equals on nulls.
        int result = this.enable ? 1 : 0;
        result = result * 31 + (this.region != null ? this.region.hashCode() : 0);
        result = result * 31 + (this.appId != null ? this.appId.hashCode() : 0);
        result = result * 31 + (this.appSecret != null ? this.appSecret.hashCode() : 0);
        result = result * 31 + (this.extDnsCallback != null ? this.extDnsCallback.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "AllnetDnsConfig(enable=" + this.enable + ", region=" + this.region + ", appId=" + this.appId + ", appSecret=" + this.appSecret + ", extDnsCallback=" + this.extDnsCallback + ")";
    }
}
