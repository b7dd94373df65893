/*
 * Compresses and decompresses whole byte arrays in memory with java.util.zip, reading decompressed
 * output through StreamTool.
 */
package com.ixtavio.cmn.codec.gzip;

import com.ixtavio.cmn.an.io.stream.StreamTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip of byte arrays.
 */
public final class GzipTool {
    private GzipTool() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // close finishes the deflater and writes the gzip trailer; reading the buffer before it
        // would give a truncated stream.
        gz.close();
        return out.toByteArray();
    }

    /** Null when the data is not gzip. */
    public static byte[] uncompress(byte[] data) {
        try {
            // The GZIPInputStream constructor reads the header and throws IOException when the
            // data is not gzip; an error later in the body is already turned into null inside
            // StreamTool.
            return StreamTool.inputStreamToBytes(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return null;
        }
    }
}
