/*
 * Forwards log calls to android.util.Log at verbose, debug, info, warn and error levels. The
 * long-named methods are aliases that delegate to the short ones or repeat their call, so each
 * level ends in the same Log method.
 */
package com.ixtavio.cmn.an.logan;

import android.util.Log;

/**
 * 日志工具：统一输出到 android.util.Log。
 */
public final class LogTool {

    private LogTool() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so callers may pass null
        // messages; every method here does the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    /**
     * Produces the same output as debug(tag, msg, t); only the name differs.
     */
    public static void debugException(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void infoWithException(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Logs at error level through error(tag, msg, t), so it is identical to calling that directly.
     */
    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg, Throwable t) {
        Log.v(tag, String.valueOf(msg), t);
    }
}
