package com.ixtavio.cmn.biz.webview.jsbridge.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.ixtavio.cmn.an.syssvc.conn.NetworkTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network type and APK install for the page bridge.
 */
public final class JsBridgeTool {

    /** Broadcast the installer session reports its result to. */
    private static final String ACTION_INSTALL_RESULT = "com.ixtavio.cmn.webview.INSTALL_RESULT";

    private JsBridgeTool() {
    }

    public static int getApiVer() {
        return 115;
    }

    /** The active network as NetworkTool names it ("wifi", "2g" ... "5g", "unknown"), "" without one. */
    public static String getNetType(Context context) {
        String type = NetworkTool.getNetworkType(context);
        return "none".equals(type) ? "" : type;
    }

    /**
     * Hands the APK to the system installer through a PackageInstaller session (the user confirms
     * the install). False when the file is missing or the session cannot be written.
     */
    public static boolean installApk(Context context, String apkPath) {
        File apk = apkPath != null ? new File(apkPath) : null;
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(apk);
            OutputStream out = session.openWrite("base.apk", 0, apk.length());
            try {
                byte[] buf = new byte[8 * 1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                session.fsync(out);
            } finally {
                in.close();
                out.close();
            }
            Intent result = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
            session.commit(PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            return true;
        } catch (IOException e) {
            if (session != null) {
                session.abandon();
            }
            return false;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
