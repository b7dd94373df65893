package com.ss.android.socialbase.downloader.depend;

/** Local form of the caller's download depend, as the download proxy keeps it. */
public interface DownloadDepend {
}
