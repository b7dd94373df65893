/*
 * Passes each bridge call from the script side to the container's listener, and returns a fixed
 * default when no listener is set. Most calls run at once on the calling thread and return the
 * listener's answer. onReady and the three report calls are posted to the container's handler
 * instead, and the listener is read again only when the posted task runs, so a listener cleared in
 * between gets no call. getTitle alone reads the container's title field and never consults the
 * listener.
 */
package com.ixtavio.cmn.biz.webview;

import com.ixtavio.cmn.biz.webview.listener.JsBridge;

final class BridgeAdapter implements JsBridge {
    /**
     * Shared with WebViewContainer, whose package-private listener, handler and title fields are
     * read on every call and never cached, so a change to them takes effect on the next call.
     */
    final WebViewContainer container;

    BridgeAdapter(WebViewContainer container) {
        this.container = container;
    }

    @Override
    public final boolean canOpen(String url) {
        // Without a listener, no URL is treated as openable.
        if (this.container.listener != null) {
            return this.container.listener.canOpen(url);
        }
        return false;
    }

    @Override
    public final String getUserId() {
        // Returns an empty string when no listener is set; every other string getter below behaves
        // the same way except transformValue.
        if (this.container.listener != null) {
            return this.container.listener.getUserId();
        }
        return "";
    }

    @Override
    public final String getDeviceId() {
        if (this.container.listener != null) {
            return this.container.listener.getDeviceId();
        }
        return "";
    }

    @Override
    public final String getLanguage() {
        if (this.container.listener != null) {
            return this.container.listener.getLanguage();
        }
        return "";
    }

    @Override
    public final String getTitle() {
        // Holds the title last passed to WebViewContainer.loadUrl. It is null until loadUrl has
        // run, whether or not a listener exists.
        return this.container.title;
    }

    @Override
    public final double[] getLocation() {
        if (this.container.listener != null) {
            return this.container.listener.getLocation();
        }
        // Callers must handle null, which is returned when no listener is set; the listener
        // decides the array's contents.
        return null;
    }

    @Override
    public final boolean isEnabled(String feature) {
        if (this.container.listener != null) {
            return this.container.listener.isEnabled(feature);
        }
        return false;
    }

    @Override
    public final boolean isSupported(String methodName) {
        if (this.container.listener != null) {
            return this.container.listener.isSupported(methodName);
        }
        return false;
    }

    @Override
    public final String getAppVersion() {
        if (this.container.listener != null) {
            return this.container.listener.getAppVersion();
        }
        return "";
    }

    @Override
    public final String getNetworkType() {
        if (this.container.listener != null) {
            return this.container.listener.getNetworkType();
        }
        return "";
    }

    @Override
    public final void onReady() {
        // Posted to the handler rather than called directly, so the listener runs on the handler's
        // looper, which the container builds on the main looper. The method returns before the
        // listener has been told.
        this.container.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Checked inside run, not before posting, because the listener is read only when
                // the task executes.
                if (BridgeAdapter.this.container.listener != null) {
                    BridgeAdapter.this.container.listener.onReady();
                }
            }
        });
    }

    @Override
    public final String invoke(String methodName, String params) {
        if (this.container.listener != null) {
            return this.container.listener.invoke(methodName, params);
        }
        return "";
    }

    @Override
    public final void report(String url, String clickPos, String eventId, String event, String clickParams) {
        // Reports are fire-and-forget like onReady: the task captures the arguments and delivers
        // them later on the handler's thread, and nothing tells the caller whether they arrived.
        this.container.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (BridgeAdapter.this.container.listener != null) {
                    BridgeAdapter.this.container.listener.report(url, clickPos, eventId, event, clickParams);
                }
            }
        });
    }

    @Override
    public final void reportWithFlag(String url, String clickPos, String eventId, String event, boolean nativeReportFlag) {
        this.container.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (BridgeAdapter.this.container.listener != null) {
                    BridgeAdapter.this.container.listener.reportWithFlag(url, clickPos, eventId, event, nativeReportFlag);
                }
            }
        });
    }

    @Override
    public final void reportFull(String url, String traceId, String sdkVer, String clickPos, String eventId, String event, boolean nativeReportFlag) {
        this.container.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (BridgeAdapter.this.container.listener != null) {
                    BridgeAdapter.this.container.listener.reportFull(url, traceId, sdkVer, clickPos, eventId, event, nativeReportFlag);
                }
            }
        });
    }

    // The script callback's calls (JsEngine) go to the listener in the same way; the sign too, so
    // a page passes init only with the sign the listener gives.
    @Override
    public final String getJsSign() {
        if (this.container.listener != null) {
            return this.container.listener.getJsSign();
        }
        return "";
    }

    @Override
    public final String getImei() {
        if (this.container.listener != null) {
            return this.container.listener.getImei();
        }
        return "";
    }

    @Override
    public final String getAndroidId() {
        if (this.container.listener != null) {
            return this.container.listener.getAndroidId();
        }
        return "";
    }

    @Override
    public final String getMac() {
        if (this.container.listener != null) {
            return this.container.listener.getMac();
        }
        return "";
    }

    @Override
    public final String transformValue(String key, String value) {
        if (this.container.listener != null) {
            return this.container.listener.transformValue(key, value);
        }
        // With no listener the value passes through unchanged, unlike the other getters, which
        // fall back to a fixed result.
        return value;
    }

    @Override
    public final String getInstantSdkVer() {
        if (this.container.listener != null) {
            return this.container.listener.getInstantSdkVer();
        }
        return "";
    }

    @Override
    public final String getInstantVer() {
        if (this.container.listener != null) {
            return this.container.listener.getInstantVer();
        }
        return "";
    }

    @Override
    public final void launchMarketDLPage(String pkgName, String title, String infoMap, String bundle, boolean autoInstall) {
        // The launch calls are dropped silently when no listener is set; the boolean variants
        // return false in that case, so the page can tell nothing was opened.
        if (this.container.listener != null) {
            this.container.listener.launchMarketDLPage(pkgName, title, infoMap, bundle, autoInstall);
        }
    }

    @Override
    public final void launchMarketDLPageForTrack(String pkgName, String title, String infoMap, String bundle, String biz, String trackToken, boolean autoInstall) {
        if (this.container.listener != null) {
            this.container.listener.launchMarketDLPageForTrack(pkgName, title, infoMap, bundle, biz, trackToken, autoInstall);
        }
    }

    @Override
    public final void launchInstant(String instantUrl, String title, String infoMap, String bundle, String waterfall) {
        if (this.container.listener != null) {
            this.container.listener.launchInstant(instantUrl, title, infoMap, bundle, waterfall);
        }
    }

    @Override
    public final boolean launchAppHomePage(String pkgName) {
        if (this.container.listener != null) {
            return this.container.listener.launchAppHomePage(pkgName);
        }
        return false;
    }

    @Override
    public final boolean launchAppPage(String appPageUrl) {
        if (this.container.listener != null) {
            return this.container.listener.launchAppPage(appPageUrl);
        }
        return false;
    }

    @Override
    public final boolean launchBrowserViewPage(String browserUrl) {
        if (this.container.listener != null) {
            return this.container.listener.launchBrowserViewPage(browserUrl);
        }
        return false;
    }

    /**
     * Not posted to the handler like onReady; it reaches the listener on whatever thread called
     * it.
     */
    @Override
    public final void closeWebview() {
        if (this.container.listener != null) {
            this.container.listener.closeWebview();
        }
    }
}
