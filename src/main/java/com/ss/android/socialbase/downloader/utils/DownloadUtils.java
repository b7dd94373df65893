package com.ss.android.socialbase.downloader.utils;

import com.ixtavio.cmn.an.crypt.HashUtils;
import com.ss.android.socialbase.downloader.constants.ListenerType;

import java.nio.charset.StandardCharsets;

/** Small helpers of the download library. */
public final class DownloadUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DownloadUtils() {
    }

    /** The MD5 of the text as lower-case hex, or null when the text is empty. */
    public static String computeDigest(String text) {
        // Null and "" both give null, so callers can't tell an empty text from a missing one.
        return text == null || text.isEmpty() ? null : HashUtils.hash(text);
    }

    /**
     * Makes a header value that HTTP accepts: characters outside printable ASCII are sent as
     * percent-escaped UTF-8 bytes; null becomes "".
     */
    public static String formatHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps 0x20 (space) through 0x7e. Control characters and DEL are escaped, e.g. a tab
            // becomes "%09".
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                // A surrogate pair is encoded as one code point: U+1F600 gives four bytes,
                // "%f0%9f%98%80".
                int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
                for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    // The masks drop the sign of a negative byte, so 0xC3, held as -61, still
                    // yields "c3".
                    sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
                // Skips the low surrogate just encoded; the loop's i++ then moves past end - 1.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /** The listener type sent across the binder as its ordinal; an unknown value is MAIN. */
    public static ListenerType toListenerType(int type) {
        ListenerType[] types = ListenerType.values();
        return type >= 0 && type < types.length ? types[type] : ListenerType.MAIN;
    }
}
