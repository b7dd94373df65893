/*
 * Holds a process-wide tracker and, on construction, installs a filter on the ExceptionCollector
 * for HttpStatHelper's APP_CODE. The filter accepts only throwables whose stack trace has a class
 * name containing "cloudconfig", and it reports this tracker's module version. No instance is
 * created here: a caller builds one with the public three-argument constructor and publishes it
 * with setInstance, and getInstance returns null until then.
 */
package com.heytap.nearx.cloudconfig.stat;

import android.content.Context;

import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.track.ExceptionCollector;
import com.heytap.nearx.track.ExceptionFilter;
import com.heytap.nearx.visulization_assist.KvProperties;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CloudConfigTracker {

    public static final Companion companion = new Companion((byte) 0);
    /**
     * Volatile so a value set by setInstance on one thread is seen by getInstance on others.
     */
    private static volatile CloudConfigTracker instance;
    private final Context context;
    private final String moduleVersion;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The byte argument is ignored; it only gives this constructor a signature distinct from
         * the private one.
         */
        public Companion(byte b) {
            this();
        }
    }

    private CloudConfigTracker(Context context, String moduleVersion) {
        this.context = context;
        this.moduleVersion = moduleVersion;
        ExceptionCollector.get(this.context, HttpStatHelper.APP_CODE).setFilter(new ExceptionFilter() {

            // Only exceptions thrown from cloudconfig classes are collected
            @Override
            public final boolean filter(Thread thread, Throwable throwable) {
                // A null throwable gets false, the same answer as one with no matching frame.
                if (throwable == null) {
                    return false;
                }
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                Intrinsics.checkExpressionValueIsNotNull(stackTrace, "it.stackTrace");
                for (StackTraceElement stackTraceElement : stackTrace) {
                    Intrinsics.checkExpressionValueIsNotNull(stackTraceElement, "stack");
                    String className = stackTraceElement.getClassName();
                    Intrinsics.checkExpressionValueIsNotNull(className, "stack.className");
                    // Case-sensitive substring match on the fully qualified class name; e.g. a
                    // frame in com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy matches, and
                    // the first match ends the scan.
                    if (StringsKt.contains((CharSequence) className, (CharSequence) "cloudconfig", false)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public final KvProperties getKvProperties() {
                return null;
            }

            @Override
            public final String getModuleVersion() {
                // Reads the outer tracker's field, so the filter reports the version this tracker
                // was built with.
                return CloudConfigTracker.this.getModuleVersion();
            }
        });
    }

    public CloudConfigTracker(Context context, String moduleVersion, byte b) {
        this(context, moduleVersion);
    }

    public static final void setInstance(CloudConfigTracker cloudConfigTracker) {
        instance = cloudConfigTracker;
    }

    public static final CloudConfigTracker getInstance() {
        return instance;
    }

    public final String getModuleVersion() {
        return this.moduleVersion;
    }
}
