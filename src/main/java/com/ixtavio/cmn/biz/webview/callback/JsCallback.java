package com.ixtavio.cmn.biz.webview.callback;

/**
 * What the page script's bridge asks of its host. Every method but getLocation and onReady has a
 * neutral default: "" for strings, false for launches, the value itself for transformValue.
 */
public interface JsCallback {

    /** The sign a page must pass to init before any other bridge call answers. */
    default String getJsSign() {
        return "";
    }

    default String getImei() {
        return "";
    }

    default String getAndroidId() {
        return "";
    }

    default String getMac() {
        return "";
    }

    /** {latitude, longitude}, or null when unknown. */
    double[] getLocation();

    /** Lets the host change a value (for example a coordinate) before the page sees it. */
    default String transformValue(String key, String value) {
        return value;
    }

    default String getInstantSdkVer() {
        return "";
    }

    default String getInstantVer() {
        return "";
    }

    default void launchMarketDLPage(String pkgName, String title, String infoMap, String bundle, boolean autoInstall) {
    }

    default void launchMarketDLPageForTrack(String pkgName, String title, String infoMap, String bundle, String biz,
                                            String trackToken, boolean autoInstall) {
    }

    default void launchInstant(String instantUrl, String title, String infoMap, String bundle, String waterfall) {
    }

    default boolean launchAppHomePage(String pkgName) {
        return false;
    }

    default boolean launchAppPage(String appPageUrl) {
        return false;
    }

    default boolean launchBrowserViewPage(String browserUrl) {
        return false;
    }

    default void closeWebview() {
    }

    void onReady();
}
