package com.heytap.common;

/** Lowest level a {@link Logger} prints. */
public enum LogLevel {
    /**
     * Logger compares ordinals, so this order is the severity order; LEVEL_NONE must stay last to
     * silence everything.
     */
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
