package com.norneVio;

/** An ad source ("oppo", ...) and the app id it starts its SDK with. */
public class ADSourceParam {
    private final String name;
    private final String appId;

    /**
     * Both values are kept as given; null is not checked.
     */
    public ADSourceParam(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    public String getName() { return name; }
    public String getAppId() { return appId; }
}
