package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;

/** A download request as it crosses the binder: the info to download and the caller's depend. */
public class DownloadAidlTask {
    private final DownloadInfo downloadInfo;
    /**
     * The binder form of the depend, as the task crosses the binder.
     */
    private final DownloadAidlDepend depend;

    /**
     * Both values are kept as given; null is not checked.
     */
    public DownloadAidlTask(DownloadInfo downloadInfo, DownloadAidlDepend depend) {
        this.downloadInfo = downloadInfo;
        this.depend = depend;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadAidlDepend getDepend() {
        return depend;
    }
}
