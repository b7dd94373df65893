package com.ixtavio.mobad.cmn.action;

import android.content.Context;

/**
 * Carries out an ad's click action for the host app.
 */
public interface AdActionExecutor {
    /** Opens the URL in the system browser. */
    void openBrowser(Context context, String url);

    /** Starts the installed app; false when it cannot be started. */
    boolean launchApp(Context context, String pkg);

    /** Starts downloading the file at the URL; false when the download cannot start. */
    boolean download(Context context, String url);

    /** Opens the app's page in the app market; false when no market can show it. */
    boolean downloadFromMarket(Context context, String pkg, String posId, String channel, String traceId, String tkCon, String tkRef);

    /** Opens an instant app and reports the outcome to the listener. */
    void openInstant(Context context, String origin, String secret, String url, ActionListener listener, String traceId);

    /**
     * Receives the outcome of openInstant; the meaning of code is left to the implementation.
     */
    interface ActionListener {
        void onSuccess();

        /**
         * code and message describe why the instant app could not be opened.
         */
        void onFail(int code, String message);
    }
}
