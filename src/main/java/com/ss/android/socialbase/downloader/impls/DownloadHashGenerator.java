package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadIdGenerator;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

/**
 * Derives a download id from two strings by hashing a digest of "first_second".
 */
public final class DownloadHashGenerator implements DownloadIdGenerator {
    @Override
    public final int generate(String first, String second) {
        // An empty argument, or an empty digest, gives 0, so 0 means "no id" and callers must not
        // treat it as a real download.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return 0;
        }
        first = DownloadUtils.computeDigest(String.format("%s_%s", new Object[]{first, second}));
        // String.hashCode can be negative and can collide, so two different pairs may get the same
        // id.
        return TextUtils.isEmpty(first) ? 0 : first.hashCode();
    }
}
