package com.ss.android.socialbase.downloader.constants;

/**
 * Download statuses: 1 prepare, 2 start, 3 connected, 4 progress, 5 before complete, -1 failed,
 * -2 paused, -3 success, -4 canceled, -7 waiting for retry.
 */
public final class DownloadStatus {
    public static final int FAILED = -1;

    private DownloadStatus() {
    }

    public static boolean isFailedStatus(int status) {
        // Only -1 counts; canceled (-4) and paused (-2) are not failures.
        return status == FAILED;
    }

    /** Statuses of a download that is under way (prepare to before complete, or waiting to retry). */
    public static boolean isDownloading(int status) {
        // For example, 4 (progress) and -7 give true; -2 (paused) and -3 (success) give false.
        return (status >= 1 && status <= 5) || status == -7;
    }
}
