package com.ixtavio.cmn.biz.webview.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;

import java.util.Map;

/**
 * A WebView with JavaScript on, each script interface of the init params registered under its name,
 * and links opened inside the view.
 */
public final class WebViewCore {
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public WebViewCore(Context context, WebViewInitParams params) {
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient());
        if (params.jsInterfaceMap != null) {
            for (Map.Entry<String, Object> e : params.jsInterfaceMap.entrySet()) {
                this.webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
        }
    }

    public View getView() {
        return webView;
    }

    public void load(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Detaches and destroys the view; later calls do nothing. */
    public void destroy() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
