package com.ixtavio.mobad.service.config;

/**
 * Device ids and the signing salt the ad services send. The open ids come from a device id
 * service, and the salt from the ad server's setup; neither is present here, so the ids are empty
 * (status 0, unavailable) and the salt is empty.
 */
public final class ServiceConfig {
    /**
     * A single shared instance. Every getter returns an empty string here, never null.
     */
    private static final ServiceConfig INSTANCE = new ServiceConfig();

    public static ServiceConfig getInstance() {
        return INSTANCE;
    }

    public String getImei() {
        return "";
    }

    public String getOuId() {
        return "";
    }

    public String getDuId() {
        return "";
    }

    public String getGuId() {
        return "";
    }

    /** 1 when an open id is available, else 0. */
    public int getOuidStatus() {
        // The status follows the open id's length: 1 for any non-empty id, 0 for an empty one.
        return getOuId().length() > 0 ? 1 : 0;
    }

    public String getSignSalt() {
        return "";
    }
}
