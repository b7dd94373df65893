package com.heytap.httpdns.config;

/**
 * 多地域功能使用的额外DNS回调
 */

public interface ExtDnsCallback {
}
