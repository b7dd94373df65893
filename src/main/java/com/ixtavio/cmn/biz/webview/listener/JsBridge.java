package com.ixtavio.cmn.biz.webview.listener;

import com.ixtavio.cmn.biz.webview.callback.JsCallback;

/**
 * The host side of the page bridge: the script callback plus the page's queries and reports.
 * report/reportWithFlag/reportFull carry an event of the page; nativeReportFlag asks the host to
 * report it itself.
 */
public interface JsBridge extends JsCallback {

    boolean canOpen(String url);

    String getUserId();

    String getDeviceId();

    String getLanguage();

    String getTitle();

    boolean isEnabled(String feature);

    boolean isSupported(String methodName);

    String getAppVersion();

    String getNetworkType();

    String invoke(String methodName, String params);

    void report(String url, String clickPos, String eventId, String event, String clickParams);

    void reportWithFlag(String url, String clickPos, String eventId, String event, boolean nativeReportFlag);

    void reportFull(String url, String traceId, String sdkVer, String clickPos, String eventId, String event,
                    boolean nativeReportFlag);
}
