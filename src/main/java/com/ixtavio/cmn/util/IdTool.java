package com.ixtavio.cmn.util;

import java.util.UUID;

/**
 * Request ids.
 */
public final class IdTool {
    private IdTool() {
    }

    /** A new random id of 32 hex digits. */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
