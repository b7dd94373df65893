package com.ixtavio.mobad.service.instant;

/**
 * Versions of the instant-app and instant-game platforms on the device; 0, none is known here.
 */
public final class InstantAppConfig {
    private static final InstantAppConfig INSTANCE = new InstantAppConfig();

    public static InstantAppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Always 0 here, which stands for no known version. The game version below is the same.
     */
    public int getInstantAppVersionCode() {
        return 0;
    }

    public int getInstantGameVersionCode() {
        return 0;
    }
}
