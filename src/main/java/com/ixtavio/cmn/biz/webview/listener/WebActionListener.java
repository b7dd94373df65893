package com.ixtavio.cmn.biz.webview.listener;

/**
 * Page actions the host of a {@link com.ixtavio.cmn.biz.webview.core.WebViewCore} may watch; it
 * declares no required method, so an empty implementation is valid.
 */
public interface WebActionListener {
}
