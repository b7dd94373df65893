/*
 * Answers package questions through PackageManager. A single private lookup turns a missing
 * package into null, and the public getters map that null to "" or 0. The list and intent queries
 * read PackageManager directly.
 */
package com.ixtavio.cmn.an.syssvc.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages and their versions; a package that is not installed gives "" or 0.
 */
public final class PkgMgrTool {

    private PkgMgrTool() {
    }

    private static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries the name and version
            // fields read here.
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        return info != null ? info.versionCode : 0;
    }

    public static List<String> getAllInstalledPkgNames(Context context) {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static boolean hasPkgInstalled(Context context, String pkgName) {
        // Null or empty names return false before any lookup, so PackageManager is never asked
        // about them.
        return pkgName != null && pkgName.length() > 0 && getPackageInfo(context, pkgName) != null;
    }

    /** Whether some activity on the device can handle the intent. */
    public static boolean canResolve(Context context, android.content.Intent intent) {
        // queryIntentActivities is called with flags 0; an empty list means no activity matches,
        // so the result is false.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
