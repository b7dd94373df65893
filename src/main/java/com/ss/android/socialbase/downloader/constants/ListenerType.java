package com.ss.android.socialbase.downloader.constants;

/** Kind of a download listener; its ordinal is the int that crosses the binder. */
public enum ListenerType {
    /**
     * Reordering changes the ordinals, so each int would stand for another kind.
     */
    MAIN, SUB, NOTIFICATION
}
