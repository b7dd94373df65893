/*
 * Builds a web view whose page can reach app-side services through a script interface registered
 * under the name mixad, and routes those calls to the WebBridge given by the caller. The
 * constructor wraps this container in a BridgeAdapter, passes that adapter to a JsEngine, and
 * hands the engine to WebViewCore. loadUrl records the URL and title and then loads, and destroy
 * releases the core.
 */
package com.ixtavio.cmn.biz.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtavio.cmn.biz.webview.core.WebViewCore;
import com.ixtavio.cmn.biz.webview.jsbridge.JsEngine;
import com.ixtavio.cmn.biz.webview.listener.JsBridge;
import com.ixtavio.cmn.biz.webview.listener.WebActionListener;

import java.util.HashMap;
import java.util.Map;

public final class WebViewContainer {
    String title;
    private String url;
    private JsBridge jsBridge = new BridgeAdapter(this);
    private WebViewCore engine;
    WebBridge listener;
    Handler handler;

    public WebViewContainer(Context context, WebBridge listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        Map<String, Object> jsInterfaceMap = new HashMap<>();
        jsInterfaceMap.put("mixad", new JsEngine(context, this.jsBridge));
        // An empty WebActionListener is supplied because WebViewInitParams.build throws when the
        // listener is null.
        this.engine = new WebViewCore(context, new WebViewInitParams.Builder().setListener(new WebActionListener() {
        }).setJsInterfaceMap(jsInterfaceMap).build());
    }

    public final View getView() {
        return this.engine.getView();
    }

    public final void loadUrl(String url, String title) {
        this.url = url;
        // Set before load, so getTitle returns this title for the page being loaded rather than
        // the previous one.
        this.title = title;
        this.engine.load(url);
    }

    public final void destroy() {
        if (this.engine != null) {
            this.engine.destroy();
        }
    }

    public interface WebBridge extends JsBridge {
    }
}
