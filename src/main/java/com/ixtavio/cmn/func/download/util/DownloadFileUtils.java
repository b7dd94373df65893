package com.ixtavio.cmn.func.download.util;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.func.download.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files of a download: the target at savePath, the data being fetched at savePath.tmp and the
 * resume record at savePath.pos; checks a file's length and MD5.
 */
public final class DownloadFileUtils {

    private DownloadFileUtils() {
    }

    /**
     * All three paths come from savePath alone: /x/a.apk gives /x/a.apk.tmp and /x/a.apk.pos.
     */
    public static File getTargetFile(Context context, DownloadRequest request) {
        return new File(request.savePath);
    }

    public static File getTmpFile(Context context, DownloadRequest request) {
        return new File(request.savePath + ".tmp");
    }

    public static File getPosFile(Context context, DownloadRequest request) {
        return new File(request.savePath + ".pos");
    }

    public static boolean isTargetFileExists(Context context, DownloadRequest request, long length) {
        return isFileValid(getTargetFile(context, request), request.checksum, length);
    }

    public static String getFileInfo(DownloadRequest request) {
        File target = new File(request.savePath);
        return "path=" + target.getAbsolutePath() + ",exists=" + target.exists() + ",length=" + target.length()
                + ",checksum=" + request.checksum;
    }

    /** Creates the file and its folders; false when it cannot be made (or is there already). */
    public static boolean createFile(File file) {
        FileTool.mkdirs(FileTool.getParentFile(file));
        return FileTool.createNewFile(file);
    }

    /** Renames tmp to target once tmp has the length and checksum. */
    public static boolean renameToTarget(File target, File tmp, String checksum, long length) {
        // The check runs before the move, so a tmp that fails it is never moved. renameTo returns
        // false, not an exception, when the move fails.
        return isFileValid(tmp, checksum, length) && tmp.renameTo(target);
    }

    /** The file has exactly length bytes and, when a checksum is given, that MD5 (hex, any case). */
    public static boolean isFileValid(File file, String checksum, long length) {
        // Length is compared first, so a file of the wrong size fails without being hashed.
        if (file == null || !file.isFile() || file.length() != length) {
            return false;
        }
        // md5 returns "" on a read error, so such a file fails any non-empty checksum.
        return checksum == null || checksum.length() == 0 || checksum.equalsIgnoreCase(md5(file));
    }

    /** Skips n bytes of the stream, reading when skip makes no progress; returns the bytes skipped. */
    public static long skip(InputStream is, long n) throws IOException {
        long skipped = 0;
        byte[] buf = null;
        while (skipped < n) {
            long s = is.skip(n - skipped);
            // skip can return 0 before the end. Reading then tells a real end (-1) from a stall,
            // and each pass either advances or breaks, so the loop always ends.
            if (s <= 0) {
                if (buf == null) {
                    buf = new byte[4 * 1024];
                }
                int r = is.read(buf, 0, (int) Math.min(buf.length, n - skipped));
                if (r == -1) {
                    break;
                }
                s = r;
            }
            skipped += s;
        }
        // Less than n only when the stream ended first.
        return skipped;
    }

    private static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case hex digits per byte, 32 characters in all.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogTool.w("DownloadFileUtils", "md5 " + file, e);
            return "";
        } finally {
            FileTool.close(in);
        }
    }
}
