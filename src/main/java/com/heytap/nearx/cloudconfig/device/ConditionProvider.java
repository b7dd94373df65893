package com.heytap.nearx.cloudconfig.device;

import java.util.Map;

/** The device and app conditions sent with a check-update request. */
public interface ConditionProvider {
    /** The conditions to send for the given product max version. */
    ConditionProvider forScope(int scope);

    String getRegionCode();

    Integer getVersionCode();

    String getBuildNumber();

    String getChannelId();

    String getModel();

    String getRomVersion();

    Integer getAndroidVersionCode();

    String getOsVersion();

    String getPackageName();

    String getNetworkType();

    Integer getSdkVersion();

    /**
     * Extra conditions beyond the fixed fields; the map may be empty.
     */
    Map<String, String> getCustomParams();
}
