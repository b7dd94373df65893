package com.heytap.nearx.cloudconfig.api;

/** Hears the progress of each config code through a check-update round. */
public interface StateListener {
    void notifyChecking(String configCode);

    void notifyStart(int type, String configCode, int version);

    void notifySuccess(int type, String configCode, int version, String path);

    /**
     * The controller passes only errorCode -101 on to its retry policy.
     */
    void notifyFailed(int type, String configCode, int errorCode, Throwable throwable);
}
