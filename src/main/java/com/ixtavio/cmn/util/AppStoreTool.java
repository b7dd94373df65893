/*
 * Looks up the package that installed this app and reports that package's version code and name
 * through PkgMgrTool.
 */
package com.ixtavio.cmn.util;

import android.content.Context;

import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;

/**
 * The version of the app store that installed this app (0 and "" when unknown).
 */
public final class AppStoreTool {
    private AppStoreTool() {
    }

    public static int getVersionCode(Context context) {
        String store = getStorePackage(context);
        // A null installer, which covers an app with no recorded installer or a failed lookup,
        // gives 0 without asking PkgMgrTool.
        return store != null ? PkgMgrTool.getVersionCode(context, store) : 0;
    }

    public static String getVersionName(Context context) {
        String store = getStorePackage(context);
        return store != null ? PkgMgrTool.getVersionName(context, store) : "";
    }

    @SuppressWarnings("deprecation")
    private static String getStorePackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            // The platform throws this when the package is not installed, and it is treated like
            // an unknown installer.
            return null;
        }
    }
}
