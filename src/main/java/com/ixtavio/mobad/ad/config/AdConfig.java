package com.ixtavio.mobad.ad.config;

/**
 * Per-ad settings; DEFAULT stands in where a caller gives none.
 */
public class AdConfig {
    /**
     * A single shared instance; every caller given no config holds this same object.
     */
    public static final AdConfig DEFAULT = new AdConfig();
}
