package com.ss.android.socialbase.downloader.depend;

/** Local form of the download process callback, as the download proxy keeps it. */
public interface ProcessCallback {
}
