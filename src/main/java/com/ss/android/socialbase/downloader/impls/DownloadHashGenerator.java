package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadIdGenerator;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

/**
 * Derives a download id from a url and a save path by hashing a digest of "url_savePath".
 */
public final class DownloadHashGenerator implements DownloadIdGenerator {
    @Override
    public final int generate(String url, String savePath) {
        // An empty argument, or an empty digest, gives 0, so 0 means "no id" and callers must not
        // treat it as a real download.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return 0;
        }
        String digest = DownloadUtils.computeDigest(String.format("%s_%s", url, savePath));
        // String.hashCode can be negative and can collide, so two different pairs may get the same
        // id.
        return TextUtils.isEmpty(digest) ? 0 : digest.hashCode();
    }
}
