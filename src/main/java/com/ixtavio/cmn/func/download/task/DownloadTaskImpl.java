/*
 * Runs one download request from start to finish. start() checks the network and hands a
 * ConnectRunnable to the thread pool. Its onConnected callback checks free space, content length
 * and an already present target, under a lock file for storage type 0, and then starts either up
 * to three ranged parts or a single stream. The parts report back through onDownloadProgress,
 * onDownloadCompleted and onDownloadFailed, which update one shared DownloadInfo for the
 * DownloadStatusListener and end with onTaskResult or onTaskCompleted on the TaskListener. The
 * volatile status is read by those pool-thread callbacks and written by pause() and cancel(); its
 * values 103 and 104, set by those two methods, keep every later report silent.
 */
package com.ixtavio.cmn.func.download.task;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.an.str.StringTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.connect.ConnectRunnable;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.model.DownloadInfo;
import com.ixtavio.cmn.func.download.model.DownloadProgress;
import com.ixtavio.cmn.func.download.model.DownloadStatusListener;
import com.ixtavio.cmn.func.download.model.DownloadThread;
import com.ixtavio.cmn.func.download.model.ProgressMonitor;
import com.ixtavio.cmn.func.download.network.NetworkMonitor;
import com.ixtavio.cmn.func.download.runnable.DownloadRunnable;
import com.ixtavio.cmn.func.download.runnable.MultiDownloadRunnable;
import com.ixtavio.cmn.func.download.runnable.SingleDownloadRunnable;
import com.ixtavio.cmn.func.download.store.StateStoreHelper;
import com.ixtavio.cmn.func.download.util.DownloadFileUtils;
import com.ixtavio.cmn.func.download.util.FileLock;
import com.ixtavio.cmn.func.download.util.FileLockImpl;
import com.ixtavio.cmn.func.download.util.StorageUtils;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

public final class DownloadTaskImpl implements ConnectRunnable.ConnectCallback, DownloadRunnable
        .RunnableListener, DownloadTask {

    /**
     * One DownloadInfo instance is updated in place and passed to every onStatusChanged call.
     * Listeners therefore receive the same object each time.
     */
    DownloadInfo downloadInfo;
    DownloadRequest request;
    DownloadStatusListener callback;
    private File targetFile;
    private File tmpFile;
    private File posFile;
    private Context context;
    private ProgressMonitor progressMonitor;
    private DownloadThread downloadThread;
    /**
     * Holds the connection's download parts. ProgressMonitor receives this same list, and pause,
     * cancel and clearRunnables empty it.
     */
    private List<DownloadRunnable> runnables;

    /**
     * Stays null until start() passes the environment check. onConnected and onConnectFailed
     * return early while it is null.
     */
    private ConnectRunnable connectTask;
    private long contentLength;
    /**
     * Set to false only when execDownload picks the single stream. Failures before that point
     * therefore never zero the reported size.
     */
    private boolean isMulti = true;

    private TaskListener resultListener;

    /**
     * These two fields throttle progress reports. progressAccumulated sums the growth since the
     * last posted report, and lastProgress is the total seen in the previous callback.
     */
    private long progressAccumulated;
    private long lastProgress;

    /**
     * Zero until onConnected sets it from the content length.
     */
    private long progressStep;
    /**
     * Volatile because pause() and cancel() write it from the caller's thread while pool threads
     * read it in callbacks.
     */
    private volatile int status;
    /**
     * Zero until the first nonzero progress arrives. It is the reference point for the one-hour
     * timeout.
     */
    private long startTime;

    public DownloadTaskImpl(Context context, DownloadRequest request, DownloadStatusListener callback, TaskListener listener) {
        this.status = 101;
        // Copy-on-write: pause and cancel clear it while parts' callbacks iterate it on pool threads.
        this.runnables = new CopyOnWriteArrayList<DownloadRunnable>();

        this.context = context;
        this.request = request;
        this.callback = callback;
        this.resultListener = listener;

        // The three file paths are resolved once here from the request. Later changes to the
        // request don't move them.
        this.posFile = DownloadFileUtils.getPosFile(context, this.request);
        this.tmpFile = DownloadFileUtils.getTmpFile(context, this.request);
        this.targetFile = DownloadFileUtils.getTargetFile(context, this.request);
        // Falls back to a fresh DownloadInfo when the request carries none.
        this.downloadInfo = request.info != null ? request.info : new DownloadInfo();
        // The network monitor is initialised before checkEnvironment() reads the network type from
        // it.
        NetworkMonitor.getInstance().init(context);

    }

    /**
     * start() returns as soon as the connection is submitted. The result arrives later through
     * onConnected or onConnectFailed on a pool thread.
     */
    @Override
    public void start() {
        LogTool.d("DownloadTaskImpl", "start()");
        // 工作流程：

        // 1 校验环境 若失败，直接通知客户端 若成功，走下面流程
        if (checkEnvironment()) {

            // 2 如果未失败，则通知客户端，该Task已经被执行
            if (downloadInfo != null) {
                status = 102;
                LogTool.d("DownloadTaskImpl", "mStatus=" + status);
                if (downloadInfo != null) {
                    downloadInfo.setStatus(102);

                    // The running status is reported only when the stored sizes are consistent,
                    // that is 0 ≤ downloaded ≤ total.
                    if (downloadInfo.getDownloadedSize() <= downloadInfo.getTotalSize()
                            && downloadInfo.getDownloadedSize() >= 0 && downloadInfo.getTotalSize() >= 0) {
                        callback.onStatusChanged(request, downloadInfo);
                    }
                }
            }

            // 3 提交任务进线程池
            connectTask = new ConnectRunnable(context, request, this);
            ThreadPoolTool.executeTask(connectTask);
        }
    }

    /**
     * status is set first so that part callbacks racing with this method already see 103 and stay
     * silent. No status change is sent to the listener. The position and temporary files are kept,
     * unlike in cancel().
     */
    @Override
    public void pause() {
        LogTool.i("DownloadTaskImpl", "DownloadTaskImpl start pause time=" + System.currentTimeMillis());
        status = 103;

        //1.connectTask 暂停
        if (connectTask != null) {
            connectTask.pause();
        }

        //2.下载task暂停
        for (DownloadRunnable r : runnables) {
            r.pause();
        }

        //3.停止监控线程
        stopMonitorThreads();

        //4.清除runnables
        clearRunnables();
    }

    /**
     * Does what pause() does, and also deletes the position and temporary files, so a later start
     * builds new parts from byte 0. The target file is not touched.
     */
    @Override
    public void cancel() {
        LogTool.d("DownloadTaskImpl", "cancel");
        status = 104;

        if (connectTask != null) {
            connectTask.cancel();
        }

        for (DownloadRunnable r : runnables) {
            r.cancel();
        }

        //停止监控线程
        stopMonitorThreads();

        //清除持久化列表的信息
        deleteFromStore();
        //删除无用文件
        deleteFile();

        //清除runnables
        clearRunnables();
    }

    @Override
    public DownloadRequest getRequest() {
        return request;
    }

    /**
     * 检查当前环境是否可以进行下载。
     * 判定条件：当前是否有网络；如果当前为移动网络，检查是否允许移动网络环境下载
     *
     * @return true 当前环境下载无异常；false 存在异常
     */
    private boolean checkEnvironment() {
        // On rejection the failure has already been posted and the TaskListener told, so start()
        // only needs to skip the connection.
        LogTool.d("DownloadTaskImpl", "checkEnvironment()");

        boolean canDownload = true;
        DownloadException e;
        int curNetwork = NetworkMonitor.getInstance().getNetworkType();

        // A network type of -1 means no network; the failure is reported with networkFailure true.
        if (curNetwork == -1) {
            LogTool.d("DownloadTaskImpl", "当前无网络");
            canDownload = false;
            e = new DownloadException(20001, "network error");
            postDownloadFailed(e);
            notifyResult(true);
            return canDownload;
        }

        /**如果当前为移动网络，判断当前下载是否支持移动网络下载*/
        if (curNetwork == 0) {
            if (!request.allowMobileNetwork) {
                LogTool.d("DownloadTaskImpl", "当前为移动网络但任务不支持移动网络下载");
                canDownload = false;
                e = new DownloadException(20002, "not support mobile network");
                postDownloadFailed(e);
                notifyResult(true);
            }
        }
        return canDownload;
    }


    /**
     * Reports are ignored while connectTask is null and after pause or cancel. A task already at
     * 106 reports nothing more but still clears its parts. Only code 20007 is passed to the
     * TaskListener with networkFailure false. Code 20001 keeps its own message. Code 20003, socket
     * or SSL causes, and all other errors are marked as network errors and shown as "network
     * error". Only the final branch and the 106 case reach clearRunnables; the earlier branches
     * return first.
     */
    @Override
    public void onConnectFailed(DownloadException e) {
        LogTool.d("DownloadTaskImpl", "onConnectFailed code=" + e.getCode() + "message=" + e.getErrorMessage());
        if (connectTask == null) {
            return;
        }

        if (!(status == 104) && !(status == 103)) {
            if (status != 106) {
                if (e.getCode() == 20007) {
                    postDownloadFailed(e);
                    notifyResult(false);
                    return;
                } else if (e.getCode() == 20001) {
                    // 网络不可用
                    postDownloadFailed(e);
                    notifyResult(true);
                    return;
                } else if (e.getCode() == 20003 || e.getCause() instanceof SocketException || e
                        .getCause() instanceof SSLException) {
                    e.markNetworkError();
                    e.setErrorMessage("network error");// 直接覆盖掉底层异常提示
                    postDownloadFailed(e);
                    notifyResult(true);
                    return;
                } else {
                    e.markNetworkError();
                    e.setErrorMessage("network error");// 直接覆盖掉底层异常提示
                    postDownloadFailed(e);
                    notifyResult(true);// 通知客户端 并中断
                }
            }
            clearRunnables();
        }
    }

    /**
     * 清除runnables
     */
    private void clearRunnables() {
        if (runnables != null) {
            runnables.clear();
        }
    }

    /**
     * A failure in one part pauses every running part, so the remaining parts stop too. Because
     * postDownloadFailed sets status 106, a second part failing afterwards finds 106 and is not
     * reported again.
     */
    @Override
    public void onDownloadFailed(DownloadException e) {
        LogTool.d("DownloadTaskImpl", "onDownloadFailed()");
        //暂停所有的下载Task
        stopMonitorThreads();
        for (DownloadRunnable r : runnables) {
            if (r != null) {
                if (r.isRunning()) {
                    r.pause();
                }
            }
        }

        if (!(status == 104) && !(status == 103)) {
            if (status != 106) {
                if (e.getCause() instanceof SocketException || e.getCause() instanceof SSLException) {
                    postDownloadFailed(e);
                    notifyResult(true);// 通知客户端 并中断
                } else {
                    postDownloadFailed(e);
                    notifyResult(true);// 通知客户端 并中断
                }
            }
        }
    }

    /**
     * The length and range support come from the probe connection. Free space is checked before
     * the length check, so an unknown length such as -1 passes canHoldFile (space ≥ -1) and is
     * then rejected below with code 20005.
     */
    @Override
    public void onConnected(long taskCode, long contentLength, boolean isAcceptRanges, NetResponse response) {
        LogTool.d("DownloadTaskImpl", "onConnected contentLength=" + contentLength + "isAcceptRanges=" + isAcceptRanges);
        this.contentLength = contentLength;

        // Both tests together mean at least 10 MiB. A 20 MiB file reports about every 1 MiB; an 8
        // MiB file reports about every 200 KiB.
        if (this.contentLength >= 5 * 1024 * 1024 && this.contentLength >= 10 * 1024 * 1024) {
            progressStep = 1024 * 1024;
        } else {
            progressStep = 200 * 1024;
        }

        downloadInfo.setAcceptRanges(isAcceptRanges);

        LogTool.d("DownloadTaskImpl", "onConnected mProgressCallbackStep=" + progressStep);
        LogTool.d("DownloadTaskImpl", "sdcardFreeSpace=" + StorageUtils.getSdcardFreeSpace() + ",internalMemoryFreeSpace="
                + StorageUtils.getInternalFreeSpace());

        if (canHoldFile()) {
            if (downloadInfo != null) {
                downloadInfo.setTotalSize(this.contentLength);
            }

            if (connectTask == null) {
                return;
            }

            //如果status是取消或者是暂停，直接返回
            if (status == 104 || status == 103) {
                return;
            }

            // 文件长度错误
            if (contentLength <= 0) {
                notifyResult(false);
                DownloadException de = new DownloadException(20005, "file length error");
                postDownloadFailed(de);
                return;
            }

            // 2 如果目标文件已存在 直接通知客户端
            if (DownloadFileUtils.isTargetFileExists(context, request, contentLength)) {
                LogTool.d("DownloadTaskImpl", "target file exists!don't need download again.fileInfo=" + DownloadFileUtils
                        .getFileInfo(request));
                postDownloadComplete();
                return;
            } else {
                LogTool.d("DownloadTaskImpl", "target not exists,start download it now.fileInfo=" + DownloadFileUtils
                        .getFileInfo(request));
            }

            //3如果不存在 判断是否需要加锁
            boolean needLockFile = false;
            // Storage type 0, the type checked against SD card free space in canHoldFile, is the
            // only one that takes a lock file.
            if (request.storageType == 0) {
                needLockFile = true;
            } else {
                needLockFile = false;
            }

            LogTool.d("DownloadUtils", "needLockFile result=" + needLockFile);
            if (needLockFile) {
                final String lockFilePath = this.request.savePath + ".lk";
                if (!StringTool.isNullOrEmpty(lockFilePath)) {
                    File lockFile = new File(lockFilePath);
                    DownloadFileUtils.createFile(lockFile);
                }

                FileLock fileLock = new FileLockImpl(lockFilePath);
                try {
                    if (fileLock.lock()) {
                        // 4 再次检测目标文件是否已存在，附带文件校验(是否完整)
                        if (DownloadFileUtils.isTargetFileExists(context, request, contentLength)) {
                            LogTool.d("DownloadTaskImpl", "target file exists!don't need download again.fileInfo=" +
                                    DownloadFileUtils.getFileInfo(request));
                            postDownloadComplete();
                        } else {
                            execDownload(taskCode, isAcceptRanges, contentLength, response);
                        }
                    } else {
                        // If the lock cannot be obtained, the task fails with code 40002 and
                        // networkFailure false.
                        notifyResult(false);
                        DownloadException de = new DownloadException(40002, "unknown error");
                        postDownloadFailed(de);
                    }
                } catch (Exception e) {
                    LogTool.w("DownloadTaskImpl", "", e);
                    notifyResult(false);
                    DownloadException de = new DownloadException(40002, "unknown error", e);
                    postDownloadFailed(de);
                } finally {
                    // The lock is released and its file deleted as soon as execDownload returns or
                    // throws, on every outcome.
                    fileLock.release();
                    FileTool.deletePath(lockFilePath);
                }

            } else {
                execDownload(taskCode, isAcceptRanges, contentLength, response);
            }
        }
    }


    /**
     * 判断是否能够存储这个文件在磁盘空间上
     */
    private boolean canHoldFile() {
        // Compares contentLength with the free space of the storage the request uses. For example,
        // a 50 MB file with 40 MB free fails with code 30002. The failure is posted here, so
        // callers only need to return.
        boolean result = false;

        result = request.storageType == 0 ? StorageUtils.getSdcardFreeSpace() >=
                contentLength : StorageUtils.getInternalFreeSpace() >= contentLength;

        // 空间不足，通知下载失败
        if (!result) {
            notifyResult(false);
            DownloadException noSpace = new DownloadException(30002,
                    "no enough free space");
            postDownloadFailed(noSpace);
        }
        return result;
    }

    /**
     * 执行下载
     */
    private void execDownload(long taskCode, boolean isAcceptRanges, long contentLength, NetResponse response) {
        // Ranged parts are used only when the server accepts ranges and the file is at least 1 MiB
        // (1048576 bytes). A 900 KB file with ranges, or a 2 MiB file without them, takes the
        // single stream. Only the multi-part path shuts down taskCode through NetTool; the single
        // stream hands taskCode to its runnable.
        LogTool.d("DownloadTaskImpl", "execDownload taskCode=" + taskCode + "isAcceptRanges=" + isAcceptRanges + "contentLength"
                + contentLength);
        if (isAcceptRanges && contentLength >= 1048576L) {
            NetTool.shutdown(taskCode);
            // 大文件的多线程下载
            downloadMultiThread(contentLength, response);
        } else {
            isMulti = false;
            // 单线程下载
            downloadSingleThread(taskCode, response);
        }
    }

    /*
     * @param contentLength    文件大小
     * */
    private void downloadMultiThread(long contentLength, NetResponse response) {
        // Reuses stored part positions when the position file can be read. Otherwise it deletes
        // both temporary files and splits the length afresh.
        LogTool.d("DownloadTaskImpl", "downloadLargeFileMultiThread");

        if (status == 104 || status == 103) {
            return;
        }

        LogTool.d("DownloadTaskImpl", "getMultiThreadInfos");
        // 2 获取多线程中上次下载的结果
        List<DownloadProgress> threadInfos = StateStoreHelper.getThreadInfos(tmpFile, posFile);

        long finishedPos = 0;

        // 若threadInfos为null或为空，则重新生成进度信息并存储
        if (threadInfos == null || threadInfos.isEmpty()) {
            // tmpfile or posfile do not exists,delete all and start from begin
            LogTool.d("DownloadTaskImpl", "mTmpFile or mPosFile not exists.");

            if (FileTool.exists(posFile)) {
                FileTool.delete(posFile);
            }
            if (FileTool.exists(tmpFile)) {
                FileTool.delete(tmpFile);
            }

            // 重新生成pos临时文件和tmp临时文件
            DownloadFileUtils.createFile(posFile);
            DownloadFileUtils.createFile(tmpFile);

            // 1 获取分片数量
            long longBlockNum = (contentLength % 1048576L) == 0 ? contentLength /
                    1048576L : (contentLength / 1048576L)
                    + 1;
            // 最大3片
            longBlockNum = longBlockNum > 3L ? 3L : longBlockNum;

            LogTool.d("DownloadUtils", "getBlockNum=" + longBlockNum);

            int blockNum = (int) longBlockNum;
            // 生成DownloadProgress信息
            threadInfos = new ArrayList<DownloadProgress>(blockNum);
            for (int i = 0; i < blockNum; i++) {
                // 获取每个分片的开始长度和截止长度
                long start = i * (contentLength / blockNum);
                long end = i == blockNum - 1 ? contentLength : (i + 1) * (contentLength /
                        blockNum) - 1;
                DownloadProgress info = new DownloadProgress(i, request.netRequest.url, start, end);
                LogTool.d("DownloadTaskImpl", info.toString());
                threadInfos.add(info);
            }
        }

        LogTool.d("DownloadTaskImpl", "initDownloadRunnable threadInfos.size = :" + threadInfos.size());
        for (DownloadProgress info : threadInfos) {
            // Bytes already saved in every part are summed, so a resumed download first reports
            // its earlier progress. With notifyProgress off, a single progress of 0 is posted
            // instead.
            finishedPos += info.getDownloadedLength();
        }
        LogTool.d("DownloadTaskImpl", "initDownloadRunnable finished:" + finishedPos);
        if (this.request.notifyProgress) {
            this.postDownloadProgress(finishedPos);
        } else {
            this.postDownloadProgress(0);
        }

        if (runnables != null) {
            // 4 创建多线程下载任务
            for (DownloadProgress info : threadInfos) {
                LogTool.d("DownloadTaskImpl", info.toString());
                runnables.add(new MultiDownloadRunnable(response, context, request, info, this));
            }
        }

        // If a pause or cancel arrives while the parts are being built, the task stops here.
        // Neither the monitor nor any part is started.
        if (status == 104 || status == 103) {
            return;
        }
        // 5 启动进度监控线程
        progressMonitor = new ProgressMonitor(posFile, threadInfos.size(), runnables, this);
        progressMonitor.start();

        for (DownloadRunnable r : runnables) {
            ThreadPoolTool.executeDownloadTask(r);
        }
    }


    /**
     * 单线程下载
     *
     * @param taskCode 任务code
     * @param response 连接响应
     */
    private void downloadSingleThread(long taskCode, NetResponse response) {
        // A new DownloadProgress holding only the URL is created on every call. No stored position
        // is read on this path.
        LogTool.d("DownloadTaskImpl", "downloadNormalFileSingleThread");
        DownloadProgress downloadProgress = new DownloadProgress(request.netRequest.url);
        if (status != 103 && status != 104) {
            SingleDownloadRunnable runnable = new SingleDownloadRunnable(response, context, this.request, downloadProgress,
                    this, taskCode);
            // downloadThread receives the same runnable and is stopped by stopMonitorThreads. The
            // runnable itself is submitted to the pool below.
            downloadThread = new DownloadThread(runnable, this);
            downloadThread.start();

            runnables.add(runnable);
            for (DownloadRunnable r : runnables) {
                ThreadPoolTool.executeDownloadTask(r);
            }
        }
    }

    /**
     * 停止当前监控的所有Thread
     */
    private void stopMonitorThreads() {
        // Either field may still be null, for example after a pause during connection. Each is
        // stopped only if it exists.
        LogTool.d("DownloadTaskImpl", "stopMonitorThread");
        if (progressMonitor != null) {
            progressMonitor.stopMonitor();
        } else {
            LogTool.d("DownloadTaskImpl", "mProgressMonitorThread == null");
        }

        if (downloadThread != null) {
            downloadThread.stopThread();
        }
    }

    /**
     * 重命名目标文件。
     * 目标文件存在 并 校验通过 则认为是合法的目标文件
     * 目标文件不存在 则将获取到的文件重命名为目标文件，不成功则删除分片和获取到的文件
     *
     * @return true 操作成功 false 操作失败
     */
    private boolean renameTargetFile() {
        // If the target is absent, the temporary file is renamed to it after checks against the
        // checksum and length. If the target is present and valid, it is kept. If it is present
        // but invalid, it is deleted and then replaced. A failed rename deletes both temporary
        // files, so a retry starts from zero. An exception returns false and leaves the files as
        // they are.
        boolean result = false;

        try {
            if (!FileTool.exists(targetFile)) {
                if (DownloadFileUtils.renameToTarget(targetFile, tmpFile, request.checksum, contentLength)) {
                    result = true;
                    LogTool.d("DownloadTaskImpl", "target file not exists.");
                } else {
                    // 删除.tmp和.pos临时文件
                    FileTool.delete(tmpFile);
                    FileTool.delete(posFile);
                    result = false;
                }
            } else {
                LogTool.d("DownloadTaskImpl", "target file exists.");
                if (DownloadFileUtils.isFileValid(targetFile, request.checksum, contentLength)) {
                    result = true;
                    LogTool.d("DownloadTaskImpl", "targetFile exists and valid, don't need rename!");

                } else {
                    LogTool.d("DownloadTaskImpl", "targetFile exists but not valid, rename it!");
                    FileTool.delete(targetFile);
                    if (DownloadFileUtils.renameToTarget(targetFile, tmpFile, request.checksum, contentLength)) {
                        result = true;
                        LogTool.d("DownloadTaskImpl", "target file not exists.");
                    } else {
                        FileTool.delete(tmpFile);
                        FileTool.delete(posFile);
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            LogTool.i("DownloadTaskImpl", e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 清除存储
     */
    private void deleteFromStore() {
        // Deletes only the position file; the temporary data file is removed by deleteFile.
        LogTool.d("DownloadTaskImpl", "deleteFromStore");
        FileTool.delete(posFile);
    }

    /**
     * 清除.tmp文件
     */
    private void deleteFile() {
        LogTool.d("DownloadTaskImpl", "deleteFile");
        FileTool.delete(tmpFile);
    }

    /**
     * 全部下载完成，准备回调之前，
     */
    private void notifyComplete() {
        if (resultListener != null) {
            resultListener.onTaskCompleted(request);
        }
    }

    /**
     * 准备回调下载结果
     */
    private void notifyResult(boolean networkFailure) {
        // networkFailure tells the TaskListener whether the outcome counts as network-related:
        // true for connection and network errors, false for space, length, lock, rename and
        // timeout failures.
        if (resultListener != null) {
            resultListener.onTaskResult(request, networkFailure);
        }
    }

    /**
     * finished is the total number of bytes so far, not a delta. Callbacks are ignored after pause
     * or cancel and while the length is unknown.
     */
    @Override
    public void onDownloadProgress(long finished) {
        LogTool.d("DownloadTaskImpl", request.savePath + "    onDownloadProgress finished=" + finished + "    length = " +
                contentLength);
        LogTool.d("DownloadTaskImpl", "mStatus=" + status);

        if (!(status == 104) && !(status == 103)) {

            if (contentLength <= 0 || finished < 0) {
                return;
            }

            // The timeout clock starts at the first nonzero progress, not at start().
            if (finished != 0) {
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
            }

            // More than one hour (3600000 ms) after the first progress, the download times out and
            // fails with code 20008.
            if (startTime > 0 && (System.currentTimeMillis() - startTime) > 3600000L) {
                LogTool.d("DownloadTaskImpl", "下载超时");
                pause();
                // pause() has just set status to 103, which would make postDownloadFailed silent.
                // The failure is therefore set to 106 and posted inline here.
                status = 106;
                if (downloadInfo != null) {
                    if (!isMulti) {
                        LogTool.d("DownloadTaskImpl", "!mIsMulti 清零");
                        downloadInfo.setDownloadedSize(0L);
                        downloadInfo.setProgress(0);
                    }
                    downloadInfo.setStatus(106);
                    downloadInfo.setException(new DownloadException(20008, "download over time"));
                    callback.onStatusChanged(request, downloadInfo);
                }
                notifyResult(false);
                return;
            }

            // 开关检测
            if (!this.request.notifyProgress) {
                return;
            }

            // Growth is accumulated, and a report is posted only after strictly more than one
            // step. With a 204800-byte step, totals of 102400 and then 256000 accumulate 102400
            // and then 256000, so the second total is posted and the sum reset. lastProgress
            // starts at 0, so the first callback of a resumed download counts all saved bytes.
            progressAccumulated += (finished - lastProgress);
            if (progressAccumulated > progressStep) {
                postDownloadProgress(finished);
                progressAccumulated = 0;
            }
            lastProgress = finished;
        }
    }

    /**
     * Each part calls this when it ends. Only a call that finds every part finished goes on, so
     * earlier parts return without effect.
     */
    @Override
    public void onDownloadCompleted() {
        LogTool.d("DownloadTaskImpl", "onDownloadCompleted");

        // 1 所有分片是否都已完成
        boolean isAllComplete = true;
        for (DownloadRunnable r : runnables) {
            if (r != null) {
                if (!r.isFinished()) {
                    isAllComplete = false;
                    break;
                }
            }
        }

        LogTool.d("DownloadTaskImpl", "isAllComplete()=" + isAllComplete);
        if (!isAllComplete) {
            return;
        }

        // 停止多线程监控任务
        stopMonitorThreads();

        // The single stream deletes only the position file and reports completion, without
        // renaming anything.
        if (!isMulti) {
            /**
             * 当非多线程的时候,走这里的逻辑，不需要后续多余的操作，直接通知下载完成
             * 1.清除持久化信息
             * */
            LogTool.d("DownloadTaskImpl", "onDownloadCompleted single");
            deleteFromStore();
            postDownloadComplete();
            return;
        }

        // 2 所有分文件 是否都下载完成 若失败 直接通知客户端 若成功 继续下面流程
        if (renameTargetFile()) {
            LogTool.d("DownloadTaskImpl", "onMultiSuccess()=true");
            deleteFromStore();
            deleteFile();
            // 此任务创分片的方式完成当前这个文件的下载
            postDownloadComplete();
        } else {
            LogTool.d("DownloadTaskImpl", "onMultiSuccess()=false");
            DownloadException e = new DownloadException(40001, "internal error");
            postDownloadFailed(e);
            notifyResult(false);
        }
        clearRunnables();
    }

    /**
     * 通知客户端 下载成功
     */
    private void postDownloadComplete() {
        // Also used when the target already existed, with no parts run. onTaskCompleted fires
        // before the listener sees status 105, with the size set to contentLength and progress
        // 100.
        LogTool.d("DownloadTaskImpl", "postDownloadComplete");
        if (status != 104 && status != 103) {

            // 通知辅助操作
            notifyComplete();

            if (downloadInfo != null) {

                status = 105;
                downloadInfo.setStatus(105);
                downloadInfo.setDownloadedSize(contentLength);
                downloadInfo.setProgress(100);

                // 2 通知外观类中此任务已完成
                callback.onStatusChanged(request, downloadInfo);
            }
        }
    }

    /**
     * 通知客户端 下载失败
     */
    private void postDownloadFailed(DownloadException e) {
        // Sets status 106, which silences later failure reports. For the single stream the
        // reported size and progress are zeroed; multi-part failures keep the last figures.
        LogTool.d("DownloadTaskImpl", "postDownloadFailed");
        if (status != 104 && status != 103) {

            status = 106;

            if (downloadInfo != null) {
                if (!isMulti) {
                    LogTool.d("DownloadTaskImpl", "!mIsMulti 清零");
                    downloadInfo.setDownloadedSize(0L);
                    downloadInfo.setProgress(0);
                }
                downloadInfo.setStatus(106);
                downloadInfo.setException(e);

                callback.onStatusChanged(request, downloadInfo);
            }
        }
    }

    /**
     * 回调下载进度
     *
     * @param finished 完成进度
     */
    private void postDownloadProgress(final long finished) {
        // Totals outside [0, contentLength] are dropped. Progress is truncated, so 1500000 of
        // 3000000 gives 50 and 2999999 gives 99. Status is set back to 102 on each post.
        LogTool.d("DownloadTaskImpl", "postDownloadDownloading finished=" + finished);
        // 1 在所有分片运行情况下计算下载进度并回调
        if (status != 103 && status != 104) {
            if (finished < 0 || contentLength < 0 || finished > contentLength) {
                return;
            }

            LogTool.d("DownloadTaskImpl", "postDownloadDownloading post");

            status = 102;
            if (downloadInfo != null) {
                downloadInfo.setDownloadedSize(finished);
                if (contentLength != 0) {
                    int percentage = (int) (finished * 100 / contentLength);
                    downloadInfo.setProgress(percentage);
                }
                downloadInfo.setStatus(102);
                callback.onStatusChanged(request, downloadInfo);
            }
        }
    }
}
