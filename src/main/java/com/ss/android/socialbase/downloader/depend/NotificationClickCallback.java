package com.ss.android.socialbase.downloader.depend;

/** Local form of a notification click callback, as the download proxy keeps it. */
public interface NotificationClickCallback {
}
