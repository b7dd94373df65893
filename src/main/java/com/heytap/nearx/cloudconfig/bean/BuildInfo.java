package com.heytap.nearx.cloudconfig.bean;

/** The app build's channel id and build number, sent as device conditions. */
public final class BuildInfo {
    private final String channelId;
    private final String buildNumber;

    /**
     * Values are kept exactly as given, null included, and cannot change afterwards.
     */
    public BuildInfo(String channelId, String buildNumber) {
        this.channelId = channelId;
        this.buildNumber = buildNumber;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
