package com.ss.android.socialbase.downloader.depend;

/** Local form of a download listener, as the download proxy keeps it. */
public interface DownloadListener {
}
