package com.ss.android.socialbase.downloader.depend;

import android.os.IInterface;

/** Binder form of a notification click callback (same process: the binder is the object itself). */
public interface NotificationClickAidlCallback extends IInterface {
}
