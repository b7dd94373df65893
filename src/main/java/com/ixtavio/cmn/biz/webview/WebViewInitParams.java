/*
 * Carries the settings that WebViewCore is created with: a WebActionListener and a map from script
 * interface names to the objects exposed under them, which WebViewContainer fills with mixad.
 * Values are set through the chained Builder and fixed once built.
 */
package com.ixtavio.cmn.biz.webview;

import com.ixtavio.cmn.biz.webview.listener.WebActionListener;

import java.util.Map;

public final class WebViewInitParams {
    public final WebActionListener webActionListener;
    public final Map<String, Object> jsInterfaceMap;

    private WebViewInitParams(Builder builder) {
        this.webActionListener = builder.iWebActionListener;
        this.jsInterfaceMap = builder.jsInterfaceMap;
    }

    @Override
    public final String toString() {
        return "WebViewInitParams{iWebActionListener=" + this.webActionListener + ", jsInterfaceMap=" + this.jsInterfaceMap + '}';
    }

    public static final class Builder {
        private WebActionListener iWebActionListener;
        private Map<String, Object> jsInterfaceMap;

        public final Builder setListener(WebActionListener listener) {
            this.iWebActionListener = listener;
            return this;
        }

        public final Builder setJsInterfaceMap(Map<String, Object> jsInterfaceMap) {
            this.jsInterfaceMap = jsInterfaceMap;
            return this;
        }

        /**
         * Only the listener is required. A null map passes through, and a given map is kept by
         * reference, so later changes to that map remain visible.
         */
        public final WebViewInitParams build() {
            if (this.iWebActionListener == null) {
                throw new NullPointerException("iWebActionListener is null.");
            }
            return new WebViewInitParams(this);
        }
    }
}
