// Stand-in for the tracking SDK's exception filter: decides which uncaught exceptions a module collects.
package com.heytap.nearx.track;

import com.heytap.nearx.visulization_assist.KvProperties;

public interface ExceptionFilter {
    boolean filter(Thread thread, Throwable throwable);

    KvProperties getKvProperties();

    String getModuleVersion();
}
