package com.ixtavio.cmn.third.id;

import android.content.Context;

/**
 * Open and device ids from the device vendor's identity service. That service is not part of this
 * app, so both ids are "" (the value the script bridge gives for an unknown id).
 */
public final class IdTool {

    private IdTool() {
    }

    /**
     * The context is not read; every call gives the same result.
     */
    public static String getOUID(Context context) {
        return "";
    }

    public static String getDUID(Context context) {
        return "";
    }
}
