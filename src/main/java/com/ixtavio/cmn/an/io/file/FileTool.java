/*
 * Static file helpers that accept null and answer false instead of throwing. saveInputStream2File
 * copies a stream into a file, creating parent directories first. It closes only the output it
 * opened and leaves the input to the caller.
 */
package com.ixtavio.cmn.an.io.file;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Null-safe file helpers: a null file counts as missing, and every failure answers false.
 */
public final class FileTool {

    private FileTool() {
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    public static boolean deletePath(String path) {
        return path != null && delete(new File(path));
    }

    /** True also when the directory is there already. */
    public static boolean mkdirs(File dir) {
        // mkdirs returns false for a directory that already exists, so the isDirectory check comes
        // first.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static File getParentFile(File file) {
        return file != null ? file.getParentFile() : null;
    }

    public static boolean createNewFile(File file) {
        try {
            // Also false when the file already exists.
            return file != null && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveInputStream2File(InputStream is, File file) {
        if (is == null || file == null) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // The result of mkdirs is not checked here; if it failed, FileOutputStream throws and
            // the method returns false.
            mkdirs(file.getParentFile());
            os = new FileOutputStream(file);
            // Copies in 4 KiB chunks until read returns -1.
            byte[] buf = new byte[4 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(os);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }
}
