/*
 * Answers the condition fields of a check-update request for the running app and device. Only the
 * context, region code and BuildInfo are stored. Most other values are read again on each call
 * from the PackageManager, Build constants or the connectivity service, so results such as the
 * network type can change between calls. forScope ignores its argument and returns this same
 * object.
 */
package com.heytap.nearx.cloudconfig.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.heytap.nearx.cloudconfig.bean.BuildInfo;

import java.util.Collections;
import java.util.Map;

/** The conditions of this device and app, read when asked. */
public final class DeviceConditions implements ConditionProvider {
    /** Version of the config protocol this client speaks. */
    private static final int SDK_VERSION = 1;
    private final Context context;
    private final String regionCode;
    private final BuildInfo buildInfo;

    public DeviceConditions(Context context, String regionCode, BuildInfo buildInfo) {
        this.context = context;
        this.regionCode = regionCode;
        this.buildInfo = buildInfo;
    }

    @Override
    public ConditionProvider forScope(int scope) {
        return this;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    /**
     * Falls back to 0 when the package manager does not know this package.
     */
    @Override
    public Integer getVersionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String getBuildNumber() {
        // A null BuildInfo gives empty strings for build number and channel id rather than null.
        return buildInfo != null ? buildInfo.getBuildNumber() : "";
    }

    @Override
    public String getChannelId() {
        return buildInfo != null ? buildInfo.getChannelId() : "";
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getRomVersion() {
        return Build.DISPLAY;
    }

    @Override
    public Integer getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getNetworkType() {
        // Answers the active network's type name, or "NONE" when there is no connectivity service
        // or no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null ? info.getTypeName() : "NONE";
    }

    @Override
    public Integer getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public Map<String, String> getCustomParams() {
        return Collections.emptyMap();
    }
}
