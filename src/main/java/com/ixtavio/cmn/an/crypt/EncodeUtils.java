package com.ixtavio.cmn.an.crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding.
 */
public final class EncodeUtils {
    private EncodeUtils() {
    }

    /** URL-encodes the text; an unknown charset gives the text unchanged. */
    public static String encode(String text, String charset) {
        // Null gives an empty string, not "null".
        if (text == null) {
            return "";
        }
        try {
            // This is form encoding, so spaces become + rather than %20.
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
