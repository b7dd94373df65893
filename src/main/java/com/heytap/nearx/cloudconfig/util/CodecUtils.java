package com.heytap.nearx.cloudconfig.util;

import java.util.Base64;

/** Encoders of request bodies. */
public final class CodecUtils {
    private CodecUtils() {
    }

    public interface Encoder {
        byte[] encode(byte[] data);
    }

    /** URL-safe Base64 with padding (RFC 4648 section 5). */
    public static Encoder urlEncoder() {
        // The output keeps '=' padding and uses '-' and '_' in place of '+' and '/'.
        return data -> Base64.getUrlEncoder().encode(data);
    }
}
