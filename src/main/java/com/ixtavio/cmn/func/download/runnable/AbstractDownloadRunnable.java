/*
 * Common driver for the download workers. run records the thread, refuses to start if a pause or
 * cancel was already requested, marks the task running (102), calls the subclass's execute, then
 * marks it finished (105) before onDownloadCompleted. Stop requests from other threads land in
 * requestedState, and subclasses poll checkInterrupted while transferring to turn them into 103 or
 * 104 exceptions. Those two codes only update status. Any other DownloadException, or any other
 * exception wrapped as 40002, sets status to 106 and calls onDownloadFailed. Status changes made
 * together with a callback happen while holding the callback's lock.
 */
package com.ixtavio.cmn.func.download.runnable;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.model.DownloadProgress;

public abstract class AbstractDownloadRunnable implements DownloadRunnable {


    NetResponse response;
    protected Context context;
    final DownloadRequest task;
    final DownloadProgress progress;
    final RunnableListener callback;

    /**
     * startPos is where this worker resumes, not where its segment begins: segment start plus
     * bytes already saved, e.g. start 1000 with 200 saved gives 1200. endPos is the inclusive last
     * byte.
     */
    protected long startPos;
    protected long endPos;
    protected int threadId;

    //状态变量
    Thread runningThread;   // 运行任务的线程
    /**
     * Written by pause and cancel from other threads and read only through checkInterrupted, kept
     * apart from status so a request is reported only once the worker reaches a check.
     */
    private volatile int requestedState = 0;  // 内部线程层面状态量
    volatile int status;    // 对外暴露的任务状态量

    long taskCode;  // 当前任务的code

    public AbstractDownloadRunnable(NetResponse response, Context context, DownloadRequest task,
                                   DownloadProgress progress, RunnableListener callback) {
        this.context=context;
        this.task = task;
        this.response=response;
        this.progress = progress;
        this.callback = callback;
        this.endPos = progress.getEndPos();
        this.startPos = progress.getStartPos() + progress.getDownloadedLength();
        this.threadId = progress.getThreadId();
    }

    @Override
    public final void cancel() {
        this.requestedState = 104;
    }

    @Override
    public final void pause() {
        LogTool.info("DownloadRunnbleImpl", "DownloadRunnbleImpl start pause time="+System.currentTimeMillis());
        this.requestedState = 103;
    }

    @Override
    public final boolean isRunning() {
        return this.status == 102;
    }

    @Override
    public final boolean isFinished() {
        return this.status == 105;
    }

    protected abstract void execute() throws DownloadException;

    /**
     * Subclasses call this inside their read loops; after execute starts, it is the only place
     * where a pause or cancel takes effect.
     */
    final void checkInterrupted() throws DownloadException {
        if (requestedState == 104) {
            throw new DownloadException(104, "Download canceled!");
        } else if (requestedState == 103) {
            throw new DownloadException(103, "Download paused!");
        }
    }

    @Override
    public void run(){
        LogTool.debug("DownloadRunnbleImpl", "download thread start"+task.savePath);
        // 保存运行当前任务的线程
        this.runningThread = Thread.currentThread();
        try {
            // a task after be assigned to running must validate the current requestedState before run or execute;
            checkInterrupted();
            this.status = 102;
            execute();
            // The status write and the completion call share the callback's lock, the same lock
            // the failure paths use.
            synchronized(callback){
                status = 105;
                callback.onDownloadCompleted();
            }
        } catch (DownloadException exception) {
            handleDownloadException(exception);
        } catch (Exception e) {
            synchronized (callback) {
                status = 106;
                callback.onDownloadFailed(
                        new DownloadException(40002,
                                "unknown error", e));
            }
        }
    }
    /**
     * 处理异常
     */
    private void handleDownloadException(DownloadException exception){
        LogTool.debug("DownloadRunnbleImpl", "handleDownloadException getErrorCode="+exception.getCode()
                        +" getErrorMessage"+exception.getErrorMessage());
        switch (exception.getCode()) {
            case 103:
                synchronized (callback) {
                    status = 103;
                }
                break;
            case 104:
                synchronized (callback) {
                    status = 104;
                }
                break;
            default:
                synchronized (callback) {
                    status = 106;
                    callback.onDownloadFailed(exception);
                }
                break;
        }
    }
}
