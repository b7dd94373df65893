package com.ss.android.socialbase.downloader.downloader;

/** Makes a download id from two strings (url and save path). */
public interface DownloadIdGenerator {
    /**
     * Takes the url first and the save path second, the same order as getDownloadId.
     */
    int generate(String url, String savePath);
}
