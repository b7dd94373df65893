package com.ixtavio.cmn.file;

import android.content.Context;

import com.ixtavio.cmn.an.crypt.HashUtils;

import java.io.File;

/**
 * Where a downloaded file of a URL is kept: the app's cache, named by the URL's digest.
 */
public final class FilePathTool {
    private FilePathTool() {
    }

    /**
     * The same URL always maps to the same path under cacheDir/mobad_files; the folder is not
     * created here.
     */
    public static String getFilePath(Context context, String url) {
        return new File(new File(context.getCacheDir(), "mobad_files"), HashUtils.hash(url)).getAbsolutePath();
    }
}
