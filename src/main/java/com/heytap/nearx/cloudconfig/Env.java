package com.heytap.nearx.cloudconfig;

/** Server environment of the config service. */
public enum Env {
    /**
     * The config server address is set separately through Builder.updateUrl.
     */
    TEST, RELEASE
}
