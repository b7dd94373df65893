/*
 * Probes a download before any data is written. It checks the network type, sends the task's
 * request and follows up to three redirects, then reports the content length and whether the
 * server accepts byte ranges. run drives these steps on a worker thread. It calls connect, which
 * loops over redirects and uses getHeaderValue and buildGetRequest to move to each Location. pause
 * and cancel only set the volatile status from another thread, and checkState turns that status
 * into a 103 or 104 exception at fixed points, so a stop takes effect at the next check. Success
 * passes the NetResponse to onConnected without shutting down its task code; other failures shut
 * it down and go to onConnectFailed.
 */
package com.ixtavio.cmn.func.download.connect;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.an.str.StringTool;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.model.DownloadException;
import com.ixtavio.cmn.func.download.network.NetworkMonitor;

import java.util.Iterator;
import java.util.Map;

public final class ConnectRunnable implements Runnable {

    private final ConnectCallback callback;
    private Context context;

    /**
     * Receives the probe result; onConnected gets the taskCode of the request that produced the
     * passed response, and acceptRanges is false when the header is missing, empty or "none".
     */
    public interface ConnectCallback {
        void onConnected(long taskCode, long contentLength, boolean acceptRanges, NetResponse netResponse);
        void onConnectFailed(DownloadException exception);
    }

    private final DownloadRequest task;
    /**
     * Replaced by connect on every attempt, so after redirects it names the final connection, and
     * run's catch block shuts down that one.
     */
    private long taskCode;
    Thread runningThread;
    /**
     * Holds 103 when paused, 104 when cancelled and 106 after a reported failure; volatile because
     * pause and cancel write it from other threads while run reads it through checkState.
     */
    private volatile int status;

    public ConnectRunnable(Context context,DownloadRequest downloadRequest, ConnectCallback callback) {
        this.context=context;
        this.task = downloadRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        LogTool.debug("ConnectRunnable", "connect thread start");
        try {
            LogTool.debug("ConnectRunnable", "checkEnvironment()");
            // A type of -1 fails at once with 20001, and type 0 is refused with 20002 only when
            // the task does not allow mobile networks.
            int networkType = NetworkMonitor.getInstance().getNetworkType();
            if (networkType == -1) {
                LogTool.debug("ConnectRunnable", "当前无网络");
                throw new DownloadException(20001, "network error");
            }
            if (networkType == 0 && !task.allowMobileNetwork) {
                LogTool.debug("ConnectRunnable", "当前为移动网络但任务不支持移动网络下载");
                throw new DownloadException(20002, "not support mobile network");
            }
            runningThread = Thread.currentThread();

            // A pause or cancel issued before this point stops the probe before any request is
            // sent.
            checkState();


            //先将302重定向，获取到最新的下载地址并保存
            task.redirectUrl = null;
            // Clearing redirectUrl first means it is set afterwards only if this probe was
            // actually redirected.
            NetResponse netResponse = connect(task.netRequest, 0);


            // A missing or non-positive length is rejected, so onConnected always receives a
            // length above zero.
            long contentLength = netResponse != null ? netResponse.contentLength : 0;
            if (contentLength <= 0) {
                throw new DownloadException(20005, "file length error");
            }
            LogTool.debug("ConnectRunnable", "download contentLength=" + contentLength);
            String acceptRange = "";
            Map<String, String> headers = netResponse.headerMap;
            if ((headers != null) && (headers.size() > 0)) {
                // Exact-key lookup; if no value is found under this key, acceptRange is null and
                // the task is treated as having no range support.
                acceptRange = headers.get("Accept-Ranges");
            }
            LogTool.debug("ConnectRunnable", "download acceptRange=" + (acceptRange != null ? acceptRange : ""));

            // Second check: a pause or cancel that arrived while the request was running
            // suppresses onConnected.
            checkState();

            // "none" is how a server says it takes no ranges.
            if (StringTool.isNullOrEmpty(acceptRange) || "none".equalsIgnoreCase(acceptRange)) {
                callback.onConnected(taskCode, contentLength, false, netResponse);
            } else {
                callback.onConnected(taskCode, contentLength, true, netResponse);
            }
        } catch (DownloadException exception) {
            // Shuts down the connection for the last task code assigned, whichever request or
            // redirect step failed.
            NetTool.shutdown(taskCode);
            LogTool.debug("ConnectRunnable", "shutdown mTaskCode="+taskCode+",savePath="+task.savePath);
            switch (exception.getCode()) {
                case 103:
                    // Pause and cancel only record the status; onConnectFailed is called for every other
                    // code, including the 106 raised for an empty Location header.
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
                        if (callback != null) {
                            callback.onConnectFailed(exception);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Sends request and loops on 301, 302, 303 and 307, shutting each redirect connection and
     * moving to its Location. redirectCount starts at 0 and is tested before each request, so at
     * most four requests are made and a fourth redirect response raises 20007. Any code other than
     * 200 or 206 raises 20006, and a null response raises 20003. Errors from NetTool.execute go
     * through checkState first, so a stop during the request is reported as 103 or 104 instead of
     * a network error.
     */
    private NetResponse connect(NetRequest request, int redirectCount) throws DownloadException {
        while (redirectCount <= 3) {
            taskCode = NetTool.getTaskCode();
            LogTool.debug("ConnectRunnable", "mTaskCode="+taskCode+",savePath="+task.savePath);
            NetResponse response;
            try{
                LogTool.debug("ConnectRunnable", "connect excute start "+task.savePath);
                response = NetTool.execute(context, taskCode, request);
                LogTool.debug("ConnectRunnable", "connect excute end ");
            } catch (Exception e) {
                checkState();
                throw new DownloadException(20001, "network error", e);
            }

            if (response == null) {
                LogTool.debug("ConnectRunnable", "netResponse null");
                checkState();
                throw new DownloadException(20003, "no response");
            }

            int code = response.code;
            LogTool.debug("ConnectRunnable", "netResponse.code="+code);
            // The URL of the request just sent; after at least one redirect it is the final
            // address and is stored in task.redirectUrl, which the ranged workers use instead of
            // the original URL.
            String destUrl = request.url;
            if (code == 302 || code == 301 || code == 303 || code == 307) {
                NetTool.shutdown(taskCode);
                String location = getHeaderValue(response.headerMap, "Location");
                if (TextUtils.isEmpty(location)) {
                    throw new DownloadException(106, "jump url is empty");
                }
                // The next request is a plain GET built from the Location alone; the original
                // method, headers and other settings are not carried over.
                LogTool.debug("ConnectRunnable", "Location="+location);
                // Move to the new destination,get the new request;
                request = buildGetRequest(location);
                redirectCount++;
                continue;
            }

            if (code != 200 && code != 206) {
                NetTool.shutdown(taskCode);
                throw new DownloadException(20006, "response code" + code);
            }

            if (0 != redirectCount && !TextUtils.isEmpty(destUrl)) {
                task.redirectUrl = destUrl;
            }
            return response;
        }

        throw new DownloadException(20007, "302 jump for3 times");
    }

    /**
     * 根据给定的key获取value，默认匹配key，若是没有还会忽略大小写再匹配一次。
     */
    private static String getHeaderValue(Map<String, String> headers, String key) {
        // An empty value under the exact key also falls through to the scan, which returns the
        // first key matching without case; e.g. key "Location" with only "location" in the map is
        // found by the scan. Empty key, null or empty map give null.
        if (!TextUtils.isEmpty(key) && headers != null && !headers.isEmpty()) {
            String match = headers.get(key);
            if (!TextUtils.isEmpty(match)) {
                LogTool.debug("ConnectRunnable", "key match");
                return match;
            }

            Iterator<String> iterator = headers.keySet().iterator();
            while(iterator.hasNext()) {
                String next = iterator.next();
                LogTool.debug("ConnectRunnable", "next=" + next);
                if (key.equalsIgnoreCase(next)) {
                    return headers.get(next);
                }
            }
        }

        return null;
    }

    /**
     * Builds a GET {@link NetRequest}, or returns null if building fails.
     */
    private static NetRequest buildGetRequest(String url) {
        NetRequest request = null;
        NetRequest.Builder builder = new NetRequest.Builder().setUrl(url).setHttpMethod("GET");
        try {
            request = builder.build();

        } catch (Exception e) {
            LogTool.debug("ConnectRunnable", "getNetRequest fail", e);
        }

        return request;
    }

    private boolean isPaused() {
        return status == 103;
    }

    private boolean isCanceled() {
        return status == 104;
    }

    /**
     * status holds a single value, so whichever of pause or cancel was called last decides the
     * exception thrown.
     */
    private void checkState() throws DownloadException {
        if (isCanceled()) {
            throw new DownloadException(104,
                    "Connection Canceled!");
        } else if (isPaused()) {
            throw new DownloadException(103,
                    "Connection Paused!");
        }
    }
    /**
     * Only records the request; the probe stops at its next checkState, and run then sets status
     * without calling onConnectFailed.
     */
    public final void pause() {
        LogTool.debug("ConnectRunnable", "pause");
        status = 103;
    }

    public final void cancel() {
        LogTool.debug("ConnectRunnable", "cancel");

        status = 104;
    }
}
