package com.ixtavio.cmn.func.download.util;

import android.os.Environment;

/**
 * Free bytes this app may use on external storage and in the data partition.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    @SuppressWarnings("deprecation")
    public static long getSdcardFreeSpace() {
        // getUsableSpace returns 0 when the path names no partition, so callers then see no space
        // rather than an error.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getInternalFreeSpace() {
        return Environment.getDataDirectory().getUsableSpace();
    }
}
