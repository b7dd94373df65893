package com.ixtavio.mobad.service.location;

/**
 * The device location the ad requests carry, as {latitude, longitude}. No location source is
 * connected here, so it is {0, 0}, which the requests send as unknown.
 */
public final class LocationConfig {
    private static final LocationConfig INSTANCE = new LocationConfig();

    public static LocationConfig getInstance() {
        return INSTANCE;
    }

    /** Never null; index 0 latitude, index 1 longitude. */
    public double[] getLocation() {
        // A new array on each call, so a caller that changes it cannot alter later results.
        return new double[]{0, 0};
    }
}
