package com.heytap.nearx.cloudconfig.api;

/** Receives the errors of the config component. */
public interface ConfigObserver {
    /**
     * Runs on the thread that hit the error, after the controller has logged it.
     */
    void onError(String msg, Throwable throwable);
}
