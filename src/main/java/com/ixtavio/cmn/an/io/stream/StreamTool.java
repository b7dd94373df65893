/*
 * Drains a stream into a byte array through an 8192-byte buffer until read returns -1. A null
 * stream or an IOException gives null. The stream is left open for its owner to close.
 */
package com.ixtavio.cmn.an.io.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamTool {
    private StreamTool() {
    }

    /** Reads the stream to its end; null when reading fails. */
    public static byte[] inputStreamToBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read may return fewer bytes than the buffer holds, so only n bytes are written each
            // pass; a 20000-byte stream could arrive as 8192, 8192 and 3616.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
