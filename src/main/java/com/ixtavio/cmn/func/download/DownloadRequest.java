package com.ixtavio.cmn.func.download;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.download.model.DownloadInfo;

/**
 * One file to download: where from (netRequest), where to (savePath; ".tmp", ".pos" and ".lk" files
 * sit beside it) and how. The download state is kept in info.
 */
public final class DownloadRequest {
    public NetRequest netRequest;
    public String savePath;
    /** 0 saves on external storage (checked against its free space and locked), else internal. */
    public int storageType;
    public boolean allowMobileNetwork;
    public boolean notifyProgress;
    /** MD5 (hex) the finished file must have; empty skips the check. */
    public String checksum;
    /** Final URL after the probe's redirects; the ranged parts go straight to it. */
    public volatile String redirectUrl;
    /**
     * Each request starts with its own info, in status 101 (created).
     */
    public DownloadInfo info = new DownloadInfo();

    @Override
    public String toString() {
        // The URL is printed only when netRequest is set; info is left out.
        return "DownloadRequest{url=" + (netRequest != null ? netRequest.url : null) + ", savePath=" + savePath
                + ", storageType=" + storageType + ", allowMobileNetwork=" + allowMobileNetwork + ", checksum="
                + checksum + ", redirectUrl=" + redirectUrl + '}';
    }
}
