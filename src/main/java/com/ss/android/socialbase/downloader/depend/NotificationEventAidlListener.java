package com.ss.android.socialbase.downloader.depend;

import android.os.IInterface;

/** Binder form of a notification event listener (same process: the binder is the object itself). */
public interface NotificationEventAidlListener extends IInterface {
}
