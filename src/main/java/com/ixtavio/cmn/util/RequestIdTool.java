package com.ixtavio.cmn.util;

import java.util.UUID;

/**
 * Ids that tie the reports of one ad request together.
 */
public final class RequestIdTool {
    private RequestIdTool() {
    }

    /** A new random id: 32 hex digits. */
    public static String create() {
        // Dropping the four dashes from the 36-character UUID form leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
