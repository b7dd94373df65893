package com.libVigame;

import android.util.Log;

/**
 * The app's log front: every call goes to android.util.Log under the caller's tag.
 */
public class VigameLog {
    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null msg.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
