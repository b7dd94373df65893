package com.ss.android.socialbase.downloader.depend;

/** Local form of a notification event listener, as the download proxy keeps it. */
public interface NotificationEventListener {
}
