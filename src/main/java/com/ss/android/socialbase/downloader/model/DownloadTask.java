package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.depend.DownloadDepend;

/** A download request on the proxy's side: the info to download and the caller's depend. */
public class DownloadTask {
    private final DownloadInfo downloadInfo;
    private final DownloadDepend depend;

    public DownloadTask(DownloadInfo downloadInfo, DownloadDepend depend) {
        // The info is kept as passed, not copied, so later changes to it show through
        // getDownloadInfo().
        this.downloadInfo = downloadInfo;
        this.depend = depend;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadDepend getDepend() {
        return depend;
    }
}
