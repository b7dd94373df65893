package com.heytap.httpdns.config;

/** Server environment of the HTTP-DNS and cloud-config services. */
public enum ApiEnv {
    /**
     * Passed to EnvVar together with the region code.
     */
    DEV, TEST, RELEASE
}
