package com.ixtavio.mobad.service.config;

/**
 * Device ids and the signing salt the ad services send. The open ids come from a device id
 * service, and the salt from the ad server's setup; neither is present here, so the ids are empty
 * (status 0, unavailable) and the salt is empty.
 */
public final class ServiceConfig {
    private static final ServiceConfig INSTANCE = new ServiceConfig();

    private final String imei = "";
    private final String ouId = "";
    private final String duId = "";
    private final String guId = "";
    private final String signSalt = "";

    public static ServiceConfig getInstance() {
        return INSTANCE;
    }

    public String getImei() {
        return imei;
    }

    public String getOuId() {
        return ouId;
    }

    public String getDuId() {
        return duId;
    }

    public String getGuId() {
        return guId;
    }

    /** 1 when an open id is available, else 0. */
    public int getOuidStatus() {
        return ouId.length() > 0 ? 1 : 0;
    }

    public String getSignSalt() {
        return signSalt;
    }
}
