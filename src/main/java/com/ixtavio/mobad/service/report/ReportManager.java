/*
 * Turns each ad event into one JSON object and posts it asynchronously with OkHttp. Every public
 * report method, including those on the inner Reporter, goes through send. send logs the JSON,
 * then posts it only when a report URL is set. Failures are logged and never reach the caller.
 */
package com.ixtavio.mobad.service.report;

import com.ixtavio.cmn.an.logan.LogTool;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends ad events to the report endpoint as one JSON object each ({"event": name, ...fields}).
 * The endpoint comes from {@link #setReportUrl} or the system property "mobad.report.url"; with
 * none set, events are only logged.
 */
public final class ReportManager {
    private static final String TAG = "ReportManager";
    /**
     * One shared instance, reached through getInstance.
     */
    private static final ReportManager INSTANCE = new ReportManager();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * An inner class, so its statistic reports use this manager's send, client and URL.
     */
    private final Reporter reporter = new Reporter();
    /**
     * The system property is read once, when the class is set up; volatile lets a URL set later on
     * one thread be seen by send on another.
     */
    private volatile String reportUrl = System.getProperty("mobad.report.url");

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void setReportUrl(String url) {
        this.reportUrl = url;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void reportLoadSuccess(String slotId, String channel, String loadType, long costMillis) {
        send("load_success", "slotId", slotId, "channel", channel, "loadType", loadType, "cost", costMillis);
    }

    public void reportLoadFail(String slotId, String channel, String loadType, int code, long costMillis) {
        send("load_fail", "slotId", slotId, "channel", channel, "loadType", loadType, "code", code, "cost", costMillis);
    }

    public void reportExposure(String slotId, String channel, boolean first) {
        send("exposure", "slotId", slotId, "channel", channel, "first", first);
    }

    public void reportClick(String slotId, String channel, String actionType, String targetType, boolean first) {
        send("click", "slotId", slotId, "channel", channel, "actionType", actionType, "targetType", targetType, "first", first);
    }

    public void reportClose(String slotId, String channel) {
        send("close", "slotId", slotId, "channel", channel);
    }

    public void reportSkip(String slotId, String channel) {
        send("skip", "slotId", slotId, "channel", channel);
    }

    /** Posts one event; fields are name/value pairs. */
    void send(String event, Object... fields) {
        try {
            JSONObject json = new JSONObject().put("event", event);
            // Fields are read as name/value pairs, and a trailing name without a value is dropped.
            // For example, five fields give the pairs (0,1) and (2,3), and index 4 is ignored.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // A name that is not a String throws ClassCastException, which the catch at the
                // end logs. Under org.json, a null value removes the key, so a null slotId leaves
                // the field out.
                json.put((String) fields[i], fields[i + 1]);
            }
            // The event is logged before the URL check, so it still shows in the log when nothing
            // is sent.
            LogTool.debug(TAG, json.toString());
            String url = reportUrl;
            // The URL is read into a local variable, so the null/empty test and the request use
            // the same value even if setReportUrl runs in between.
            if (url == null || url.isEmpty()) return;
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), json.toString())).build();
            // enqueue returns at once, and the callback runs on OkHttp's threads; nothing is
            // retried.
            client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    LogTool.warn(TAG, "report failed " + event, e);
                }

                @Override public void onResponse(Call call, Response response) {
                    // The response is closed to free the connection; its status code is not
                    // checked.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Any JSON or request-building error is logged under the event name and not rethrown.
            LogTool.logException(TAG, event, e);
        }
    }

    /** Statistic reports of the ad cache counters. */
    public final class Reporter {
        public void reportExposureClick(int exposureSuccess, int exposureTotal, int clickSuccess, int clickTotal) {
            send("exposure_click", "exposureSuccess", exposureSuccess, "exposureTotal", exposureTotal, "clickSuccess", clickSuccess, "clickTotal", clickTotal);
        }

        public void reportCodeIdCounts(String codeId, int successCount, int totalCount) {
            send("code_id_counts", "codeId", codeId, "success", successCount, "total", totalCount);
        }

        public void reportExposureBatch(String key, int count) {
            send("exposure_batch", "key", key, "count", count);
        }

        public void reportClickBatch(String key, int count) {
            send("click_batch", "key", key, "count", count);
        }

        public void reportSlot(String codeId) {
            send("slot", "codeId", codeId);
        }

        public void reportKey(String key) {
            send("key", "key", key);
        }

        public void reportKeyCount(String key, int count) {
            send("key_count", "key", key, "count", count);
        }

        public void reportVideo(String action, String item) {
            send("video", "action", action, "item", item);
        }
    }
}
