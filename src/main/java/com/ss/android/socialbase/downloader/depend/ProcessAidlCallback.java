package com.ss.android.socialbase.downloader.depend;

import android.os.IInterface;

/** Binder form of the download process callback (same process: the binder is the object itself). */
public interface ProcessAidlCallback extends IInterface {
}
