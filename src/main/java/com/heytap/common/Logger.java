package com.heytap.common;

import android.util.Log;

/**
 * The SDK's logger: prints through android.util.Log at or above its level, and hands every line
 * to the hook first when one is set (a hook returning true consumes the line). The static forms
 * take a nullable logger, as the callers' Kotlin default-argument shapes do (mask is ignored).
 */
public class Logger {
    /** Receives each line before it is printed. */
    public interface ILogHook {
        boolean doLog(String tag, String msg, Throwable t);
    }

    private final LogLevel level;
    private volatile ILogHook hook;

    public Logger(LogLevel level) {
        // A null level prints INFO and above.
        this.level = level == null ? LogLevel.LEVEL_INFO : level;
    }

    public void setLogHook(ILogHook hook) {
        this.hook = hook;
    }

    private void print(LogLevel at, String tag, String msg, Throwable t) {
        // Reads the volatile hook once, so a concurrent setLogHook can't swap it between the check
        // and the call.
        ILogHook h = hook;
        // The hook runs before the level filter, so it sees lines below the level too.
        if (h != null && h.doLog(tag, msg, t)) {
            return;
        }
        if (at.ordinal() < level.ordinal()) {
            return;
        }
        // VERBOSE and DEBUG both print at Log.DEBUG priority.
        int priority = at == LogLevel.LEVEL_ERROR ? Log.ERROR : at == LogLevel.LEVEL_WARNING ? Log.WARN
                : at == LogLevel.LEVEL_INFO ? Log.INFO : Log.DEBUG;
        // A null msg prints as "null"; a throwable's stack trace follows on the next line.
        Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
    }

    public void d(String tag, String msg) {
        print(LogLevel.LEVEL_DEBUG, tag, msg, null);
    }

    public void debug(String tag, String msg) {
        print(LogLevel.LEVEL_DEBUG, tag, msg, null);
    }

    public void i(String tag, String msg) {
        print(LogLevel.LEVEL_INFO, tag, msg, null);
    }

    public static void log(Logger logger, String tag, String msg) {
        // VERBOSE lines print only when the logger's level is LEVEL_VERBOSE, but the hook still
        // gets them.
        if (logger != null) logger.print(LogLevel.LEVEL_VERBOSE, tag, msg, null);
    }

    /**
     * args and mask are ignored; msg is printed as given.
     */
    public static void log(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        if (logger != null) logger.print(LogLevel.LEVEL_VERBOSE, tag, msg, t);
    }

    public static void debug(Logger logger, String tag, String msg) {
        if (logger != null) logger.print(LogLevel.LEVEL_DEBUG, tag, msg, null);
    }

    public static void debug(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        if (logger != null) logger.print(LogLevel.LEVEL_DEBUG, tag, msg, t);
    }

    public static void info(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        if (logger != null) logger.print(LogLevel.LEVEL_INFO, tag, msg, t);
    }

    public static void warn(Logger logger, String tag, String msg) {
        if (logger != null) logger.print(LogLevel.LEVEL_WARNING, tag, msg, null);
    }

    public static void error(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        if (logger != null) logger.print(LogLevel.LEVEL_ERROR, tag, msg, t);
    }
}
