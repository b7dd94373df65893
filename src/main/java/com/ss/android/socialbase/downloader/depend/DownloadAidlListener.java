package com.ss.android.socialbase.downloader.depend;

import android.os.IInterface;

/** Binder form of a download listener (same process: the binder is the object itself). */
public interface DownloadAidlListener extends IInterface {
}
