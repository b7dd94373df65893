package com.ss.android.socialbase.downloader.depend;

import android.os.IInterface;

/** Binder form of the caller's download depend (same process: the binder is the object itself). */
public interface DownloadAidlDepend extends IInterface {
}
