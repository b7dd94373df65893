package com.ixtavio.cmn.sdk;

/**
 * Who sends the statistics: the SDK's name and version.
 */
public final class SdkInfo {
    public static final String NAME = "mobad";
    public static final int VERSION_CODE = 100;

    private SdkInfo() {
    }

    public static String getIdentifier() {
        // Gives "mobad_100".
        return NAME + "_" + VERSION_CODE;
    }
}
