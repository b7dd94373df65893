/*
 * Saves a file whose body arrives on the probe's own response. execute requires status 200 and a
 * positive content length. saveNormalFile then writes the stream to the temporary file and hands
 * it to DownloadFileUtils.renameToTarget with the task checksum and length. If the target already
 * exists and passes isFileValid, the stream is left unread and the download counts as done; an
 * invalid target is deleted and replaced. saveStreamToFile copies in 4 KB chunks, checking for
 * pause or cancel after each read and adding each chunk to the progress. A false result becomes
 * 20001, and the probe connection is shut down when execute's main block ends.
 */
package com.ixtavio.cmn.func.download.runnable;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.util.DownloadFileUtils;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.model.DownloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Writes the whole response body from the probe connection in one stream, used when ranges are not
 * used. The connection opened during the probe is closed through probeTaskCode.
 */
public final class SingleDownloadRunnable extends AbstractDownloadRunnable {

    /**
     * Task code of the probe request whose response is read here; this runnable opens no
     * connection of its own, so execute shuts this one down in its finally block.
     */
    private final long probeTaskCode;
    public SingleDownloadRunnable(NetResponse netResponse, Context context, DownloadRequest task,
                                 DownloadProgress progress, RunnableListener callback, long taskCode) {
        super(netResponse, context, task, progress, callback);
        this.probeTaskCode=taskCode;
    }

    /**
     * Returns true only when the target ends up valid or renamed into place. The temporary file is
     * deleted in the finally block on every path, including after the rename and after the early
     * return for an already valid target. Null arguments return false without touching any file.
     */
    private boolean saveNormalFile(File targetFile, File tmpFile, InputStream is,
                                   long length, String md5) throws DownloadException {
        boolean result = false;
        if (targetFile!=null && tmpFile!=null && is != null){
            try {
                if (!FileTool.exists(targetFile)) {
                    LogTool.debug("SingleDownloadRunnable","target file not exists."
                                    +targetFile.getAbsolutePath());
                    if (saveStreamToFile(is, tmpFile)) {
                        result = DownloadFileUtils.renameToTarget(targetFile, tmpFile, md5, length);
                    }
                } else {
                    LogTool.debug("SingleDownloadRunnable","target file exists."
                                    +targetFile.getAbsolutePath());
                    // An existing target matching md5 and length is reused, and the response body
                    // is never read.
                    if (DownloadFileUtils.isFileValid(targetFile, md5, length)) {
                        LogTool.debug("SingleDownloadRunnable",
                                "targetFile exists and valid, don't need rename!"
                                        +targetFile.getAbsolutePath());
                        return true;
                    } else {
                        // delete the invalid target file
                        LogTool.debug("SingleDownloadRunnable", "targetFile exists but not valid, rename tmp file!");
                        FileTool.delete(targetFile);
                        if (saveStreamToFile(is, tmpFile)) {
                            result = DownloadFileUtils.renameToTarget(targetFile, tmpFile, md5, length);
                        }
                    }
                }
            } catch (DownloadException e) {
                throw e;
            } catch (Exception e) {
                LogTool.error("SingleDownloadRunnable", "saveSdFile", e);
                throw new DownloadException(20004, "transform error", e);
            } finally {
                FileTool.delete(tmpFile);

            }
        }
        return result;
    }

    /**
     * 将<code>InputStream</code>保存为文件；
     */
    private boolean saveStreamToFile(InputStream inputStream, File outFile) throws DownloadException {
        // Returns false without throwing when the directory or file cannot be prepared, or when a
        // read is interrupted with no stop requested; the caller reports that as 20001.
        boolean result = false;
        if(inputStream != null && outFile != null){
            try {
                if (!FileTool.exists(outFile)) {

                    // Gives up only when both FileTool.mkdirs calls report failure.
                    if (!FileTool.mkdirs(
                            FileTool.getParentFile(outFile))
                            && !FileTool.mkdirs(outFile)) {
                        LogTool.debug("FileTool","saveInputStream2File mkdirs fail="+outFile.getAbsolutePath());
                        return false;
                    }

                    if (!FileTool.createNewFile(outFile)) {
                        LogTool.debug("FileTool","saveInputStream2File createNewFile fail="+outFile.getAbsolutePath());
                        return false;
                    }
                }
                // 使用输出流写入文件
                FileOutputStream outputStream = null;
                try {
                    // FileOutputStream truncates an existing file, so an earlier partial temporary
                    // file is overwritten from the start.
                    outputStream = new FileOutputStream(outFile);
                    byte[] buf = new byte[4 * 1024];
                    int len;
                    while ((-1 != (len = inputStream.read(buf)))) {
                        try {
                            // Checked after the read and before the write, so a stop request
                            // discards the chunk just read.
                            checkInterrupted();
                        } catch (DownloadException e) {
                            throw e;
                        }
                        LogTool.debug("SingleDownloadRunnable", "saveInputStream2File len =" + len);
                        outputStream.write(buf, 0, len);
                        // Progress grows by each chunk written and is not reset here, so it counts
                        // on from the value it held when this runnable started.
                        progress.setDownloadedLength(progress.getDownloadedLength() + len);
                    }
                    outputStream.flush();
                    result = true;
                } catch (InterruptedIOException e) {
                    // normal progress was interrupted or block execute is not
                    // able to respond to the interrupt
                    try {
                        // An interrupted read becomes 103 or 104 if a stop was requested;
                        // otherwise result stays false.
                        checkInterrupted();
                    } catch (DownloadException ex) {
                        throw ex;
                    }
                } finally {
                    FileTool.close(outputStream);
                }

            } catch (DownloadException e) {
                throw e;
            } catch (Exception e) {
                LogTool.error("FileTool", "saveInputStream2File", e);
                // Other failures, including IO errors during the copy, become 20004 without the
                // original cause attached.
                throw new DownloadException(20004, "transform error");
            }
        }
        LogTool.debug("FileTool","saveInputStream2File "+(outFile!=null?outFile.getAbsolutePath():"null")+" result="+result);
        return result;
    }

    @Override
    public final long getStartPos() {
        return progress.getStartPos();
    }

    @Override
    public final long getEndPos() {
        return progress.getEndPos();
    }

    @Override
    public final long getDownloadedBytes() {
        return progress.getDownloadedLength();
    }

    @Override
    public final void execute() throws DownloadException {
        // With a null context, task or response the download block is skipped and execute returns
        // normally, so run reports completion.
        if (this.context != null && this.task != null && this.response != null) {
            try {
                // Unlike the ranged worker, a 206 response is rejected here with 20006.
                if (200 != this.response.code) {
                    LogTool.debug("SingleDownloadRunnable","downloadNormalFile httpResponseEntity.getResponseCode()=" + this.response
                            .code);
                    throw new DownloadException(20006, "response code" + this.response.code);
                }
                boolean result = false;
                // A non-positive length leaves result false, which is reported as 20001 below.
                if (response.contentLength > 0L) {
                    result = saveNormalFile(DownloadFileUtils.getTargetFile(context,task),
                            DownloadFileUtils.getTmpFile(context,task),
                            response.inputStream, response.contentLength, task.checksum);
                }
                LogTool.debug("SingleDownloadRunnable", "saveNormalFile downloadRequest=" + (task != null ? task.toString() :
                        "null") + ",netResponse=" + (response != null ? response.toString() : "null")+",result="+result);
                if (result) {
                } else {
                    throw new DownloadException(20001, "network error");
                }

            }  catch (DownloadException e) {
                throw e;
            } catch (Exception e) {
                LogTool.error("SingleDownloadRunnable", "",    e);
                throw new DownloadException(20001,
                        "network error", e);
            } finally {
                // Closes the probe connection once the body has been consumed or the attempt has
                // failed.
                NetTool.shutdown(probeTaskCode);
            }
        }
        LogTool.debug("SingleDownloadRunnable", "downloadNormalFile downloadRequest=" + (this.task != null ? this.task.toString()
                : "null")+",netResponse="+(response!=null?response.toString():"null"));
    }
}
