/*
 * Downloads one inclusive byte range of the task into the task's temporary file at the matching
 * offsets. execute copies the task's request with a Range header added and sends it to the probe's
 * redirect address when there is one. It skips leading bytes if the server sends the whole body,
 * then writes through SegmentWriter while advancing startPos and the DownloadProgress after each
 * chunk. Because progress moves as data is written, a later instance built from the same progress
 * resumes after the saved bytes. The segment succeeds only if startPos ends exactly one past
 * endPos, or in the end-of-file case checked last; otherwise it fails with 20004.
 */
package com.ixtavio.cmn.func.download.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.util.DownloadFileUtils;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.model.DownloadProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public final class MultiDownloadRunnable extends AbstractDownloadRunnable {

    public MultiDownloadRunnable(NetResponse httpResponse, Context context, DownloadRequest task,
                                 DownloadProgress progress, RunnableListener callback) {
        super(httpResponse, context, task, progress, callback);
        LogTool.debug("MultiDownloadRunnable","threadId="+progress.getThreadId()+" ,startPos="+startPos+",endPos="+endPos);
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
        LogTool.debug("MultiDownloadRunnable","threadId="+progress.getThreadId()+" start.");

        if (this.task == null) {
            throw new DownloadException(40001, "internal error");
        }


        LogTool.debug("thread_info","savePath="+task.savePath+",threadId="+progress.getThreadId()+" ,startPos="+startPos+",endPos="+endPos);
        int size;

        try {
            long contentLength;
            if(task==null || task.info==null){
                contentLength=0;
            }else{
                contentLength=task.info.getTotalSize();
            }

            // The request is skipped when nothing is left: e.g. segment 0-999 with 1000 bytes
            // saved gives startPos 1000, failing the first test, and a startPos equal to the total
            // size fails the second; both go straight to the final check.
            if ((this.endPos + 1) > startPos && startPos!=contentLength) {

                this.taskCode = NetTool.getTaskCode();
                // A fresh map, so adding Range leaves the task's own header map unchanged.
                Map<String, String> headers = new HashMap<String, String>();
                if (null != this.task.netRequest.headerMap){
                    headers.putAll(this.task.netRequest.headerMap);
                }

                // For startPos 1200 and endPos 1999 this yields "bytes=1200-1999", both ends
                // inclusive.
                String rangeProperty = "bytes=" + startPos + "-" + this.endPos;
                LogTool.debug("MultiDownloadRunnable", "rangeProperty=" + rangeProperty);
                headers.put("Range", rangeProperty);
                String dstUrl = this.task.netRequest.url;

                // Sends straight to the final address found by the probe, so this request does not
                // follow the redirect chain again.
                if (!TextUtils.isEmpty(this.task.redirectUrl)) {
                    dstUrl = this.task.redirectUrl;
                }
                NetRequest request = new NetRequest.
                        Builder().
                        setHttpMethod(task.netRequest.httpMethod).
                        setUrl(dstUrl).
                        setHeaderMap(headers).
                        setData(task.netRequest.data).
                        setSSLSocketFactory(task.netRequest.sslSocketFactory).
                        setProxy(task.netRequest.proxy).
                        setHostnameVerifier(task.netRequest.hostnameVerifier).
                        setConnectTimeout(task.netRequest.connectTimeout).
                        setReadTimeout(task.netRequest.readTimeout).
                        build();
                LogTool.debug("MultiDownloadRunnable", "start execute");
                NetResponse netResponse = NetTool.execute(context, taskCode, request);
                LogTool.debug("MultiDownloadRunnable", "end execute,"+task.savePath);
                // Checked after the blocking request so a pause or cancel during connection stops
                // before any body is read.
                checkInterrupted();

                if (netResponse == null) {
                    LogTool.debug("MultiDownloadRunnable","httpResponseEntity is null.");
                    throw new DownloadException(20003, "no response");
                }
                LogTool.debug("MultiDownloadRunnable", "httpResponseEntity.getResponseCode()=" + netResponse.code);
                if ((206 != netResponse.code) && (200 != netResponse.code)) {
                    LogTool.debug("MultiDownloadRunnable", "httpResponseEntity.getResponseCode()=" + netResponse.code);
                    throw new DownloadException(20006, "response code" + netResponse.code);
                }

                InputStream is = netResponse.inputStream;
                if (is == null) {
                    LogTool.debug("MultiDownloadRunnable","InputStream is null.");
                    throw new DownloadException(20001, "network error");
                }

                 /*
                 * [rfc-2616] the Range request-header field does not supply to
                 * the multi-thread download if the response is not partial, we
                 * have to discard the exceed data manually.
                 */

                if (200 == netResponse.code && startPos != 0) {
                    LogTool.debug("MultiDownloadRunnable", "return all but start not 0");
                    // A short skip fails the segment, since writing from that point would put
                    // bytes at the wrong file offsets.
                    long skip = DownloadFileUtils.skip(is, startPos);
                    if (skip != startPos) {
                        LogTool.debug("MultiDownloadRunnable", "skip != mStartPos,skip="+skip+",mStartPos="+startPos);
                        throw new DownloadException(20004, "transform error");

                    }
                }

                // The temporary file is looked up from the task, and the writer seeks to startPos
                // so bytes land at their own offsets in the file.
                File file = DownloadFileUtils.getTmpFile(this.context, this.task);

                SegmentWriter writer = new SegmentWriter(file, startPos);

                byte[] buffer = new byte[4 * 1024];
                try {
                    // Runs until startPos passes the inclusive endPos (or the stream ends).
                    while (startPos <= endPos) {
                        size = is.read(buffer);

                        if (-1 == size) {
                            break;
                        }
                        try {
                            // Checked after each read and before the write, so a stop request
                            // discards at most the chunk just read.
                            checkInterrupted();
                        } catch (DownloadException e) {
                            throw e;
                        }

                        // Clamps the last read to the range: with startPos 1990 and endPos 1999
                        // only 10 of up to 4096 bytes are kept.
                        long canCatchSize = endPos - startPos + 1;

                        if (size > canCatchSize) {
                            size = (int) canCatchSize;
                            if(task!=null) {
                                LogTool.debug("MultiDownloadRunnable", "response out of index,reset length;path=" + task.savePath);
                            }
                        }

                        // writeChunk returns -1 on a write error, which ends this part.
                        int written = writer.writeChunk(buffer, size);
                        if (written < 0) {
                            throw new DownloadException(20004, "transform error");
                        }
                        // Both counters advance by the bytes actually written, so the progress
                        // used for a later resume matches what reached the file.
                        progress.setDownloadedLength(progress.getDownloadedLength() + written);
                        startPos = startPos + written;
                    }
                } catch (DownloadException e) {
                    throw e;
                } catch (InterruptedIOException e) {
                    // An interrupted read is reported as pause or cancel when one was requested;
                    // otherwise it is swallowed and the final position check decides the result.
                    try {
                        checkInterrupted();
                    } catch (DownloadException ex) {
                       throw ex;
                    }
                } catch (Exception e) {
                    LogTool.error("MultiDownloadRunnable", "", e);
                    throw new DownloadException(20004, "transform error", e);
                } finally {
                    writer.closeFile();
                }
            }
            LogTool.debug("MultiDownloadRunnable","threadId="+threadId+" ,startPos="+startPos+",endPos="+endPos);
            // One past endPos means the whole range was written, e.g. range 0-999 ending with
            // startPos 1000.
            if(endPos+1==startPos){
                LogTool.debug("MultiDownloadRunnable","start=endPos+1,download success.");
            }else if(contentLength==endPos && endPos==startPos){
                LogTool.debug("MultiDownloadRunnable","start=endPos=contentLength,download success.");
            }else{
                LogTool.info("MultiDownloadRunnable","start!=endPos,download fail.");
                throw new DownloadException(20004, "transform error");
            }
        } catch (DownloadException e) {
            throw e;
        } catch (Exception e) {
            LogTool.error("MultiDownloadRunnable", "MultiDownloadRunnable run", e);
            // Failures outside the copy loop, such as building the request or errors from
            // NetTool.execute, become 20001.
            throw new DownloadException(20001, "network error", e);
        } finally {
            // Runs on success and on failure; if the request was skipped, taskCode still holds
            // whatever value it had before.
            NetTool.shutdown(taskCode);
        }


        LogTool.debug("MultiDownloadRunnable", "threadId=" + threadId + " end.");
    }

    /**
     * Positioned writer over the temporary file, opened with RandomAccessFile in read-write mode,
     * which keeps existing bytes outside this segment.
     */
    public final class SegmentWriter {
        private RandomAccessFile file;

        /**
         * A seekPos of -1 leaves the file null, so every write returns -1 and nothing is written;
         * a failure to create, open or seek the file is thrown as a transfer error.
         */
        public SegmentWriter(File file, long seekPos) throws DownloadException {
            if (null != file && -1 != seekPos) {
                LogTool.debug("MultiDownloadRunnable", "seekPos="+seekPos);
                try {
                    File parentFile = file.getParentFile();
                    // Missing parent directories and the file are created before opening; a
                    // problem with either surfaces when RandomAccessFile opens or seeks, and
                    // becomes 20004.
                    if(parentFile != null && !parentFile.exists()){
                        parentFile.mkdirs();
                    }
                    if(!file.exists()){
                        file.createNewFile();
                    }

                    this.file = new RandomAccessFile(file, "rw");
                    this.file.seek(seekPos);
                } catch (Exception e) {
                    LogTool.error("MultiDownloadRunnable", "", e);
                    throw new DownloadException(20004, "transform error", e);
                }
            }
        }

        /**
         * Returns size after a full write, or -1 on IOException or when no file is open, which
         * execute turns into 20004.
         */
        public synchronized int writeChunk(byte[] data, int size) {
            if (file != null) {
                try {
                    this.file.write(data, 0, size);
                    return size;
                } catch (IOException e) {
                    LogTool.error("MultiDownloadRunnable", e.toString());
                }
            }
            return -1;
        }

        /**
         * Close errors are only logged, so closing in execute's finally block never replaces the
         * exception that ended the copy loop.
         */
        public synchronized void closeFile() {
            if (this.file != null) {
                try {
                    this.file.close();
                } catch (IOException e) {
                    LogTool.error("MultiDownloadRunnable", "", e);
                }
            }
        }
    }


}
