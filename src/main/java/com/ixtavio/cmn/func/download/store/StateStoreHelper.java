/*
 * Reads back the saved per-part positions of a multi-part download, and deletes a request's
 * position and temporary files. getThreadInfos decodes the position file as one int part count
 * followed by three longs per part. It turns any read failure into null, which
 * DownloadTaskImpl.downloadMultiThread treats like a missing record by starting over.
 */
package com.ixtavio.cmn.func.download.store;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.model.DownloadProgress;
import com.ixtavio.cmn.func.download.util.DownloadFileUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StateStoreHelper {
    /**
     * 该方法只在大文件的多线程下载中使用
     *
     * @return List<DownloadProgress>
     */
    public static List<DownloadProgress> getThreadInfos(final File tmpFile, final File posFile) {
        LogTool.d("StateStoreHelper", "getThreadInfos");
        List<DownloadProgress> threadInfos = null;

        // Both files must exist. If the position record exists without its temporary data file, or
        // the reverse, nothing is read and the method returns null.
        if (FileTool.exists(posFile) && FileTool.exists(tmpFile)) {
            LogTool.d("StateStoreHelper", "tmpFile and posFile all exists.");
            LogTool.d("StateStoreHelper", "read pos info from posFile.");
            FileInputStream fi = null;
            DataInputStream dis = null;
            try {
                fi = new FileInputStream(posFile);
                dis = new DataInputStream(fi);
                // block count
                int blockNum = dis.readInt();
                LogTool.d("StateStoreHelper", "blockNum=" + blockNum);
                // A negative count makes the ArrayList constructor throw IllegalArgumentException,
                // which the catch below turns into null. A count of zero yields an empty list.
                threadInfos = new ArrayList<DownloadProgress>(blockNum);
                for (int i = 0; i < blockNum; i++) {
                    // Each part takes 24 bytes, read as start, finished, end. A 3-part record
                    // therefore needs 4 + 3 × 24 = 76 bytes; a shorter file throws EOFException
                    // and yields null.
                    long startPos = dis.readLong();
                    LogTool.d("StateStoreHelper", "startPos[" + i + "]=" + startPos);
                    long finishedPos = dis.readLong();
                    LogTool.d("StateStoreHelper", "finishedPos[" + i + "]=" + finishedPos);
                    long endPos = dis.readLong();
                    LogTool.d("StateStoreHelper", "endPos[" + i + "]=" + endPos);
                    threadInfos.add(new DownloadProgress(startPos, finishedPos, endPos));
                }
            } catch (Exception e) {
                LogTool.w("StateStoreHelper", "downloadLargeFile", e);
                // A record cut short (e.g. by a crash while it was written) cannot be resumed.
                threadInfos = null;
            } finally {
                // Close failures are only logged and don't change the returned list.
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (fi != null) {
                        fi.close();
                    }
                } catch (IOException e1) {
                    LogTool.w("StateStoreHelper", "", e1);
                }
            }
        }
        return threadInfos;
    }

    /**
     * Deletes only the position and temporary files at the paths DownloadFileUtils derives for the
     * request; the target file is left in place.
     */
    public static void deleteDownloadFiles(Context context, DownloadRequest request) {
        File posFile = DownloadFileUtils.getPosFile(context, request);
        FileTool.delete(posFile);
        File tmpFile = DownloadFileUtils.getTmpFile(context, request);
        FileTool.delete(tmpFile);
    }
}
