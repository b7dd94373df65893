/*
 * Runnable that tells the JsEngine's callback the page is ready. It reads the callback only when
 * it runs and logs any exception instead of letting it reach the running thread.
 */
package com.ixtavio.cmn.biz.webview.jsbridge;

import com.ixtavio.cmn.an.logan.LogTool;

final class CallbackRunnable implements Runnable {
    final JsEngine engine;

    CallbackRunnable(JsEngine jsEngine) {
        this.engine = jsEngine;
    }

    @Override
    public final void run() {
        try {
            if (this.engine.callback != null) {
                this.engine.callback.onReady();
            }
        } catch (Exception e) {
            LogTool.logException("JSEngine", "", e);
        }
    }
}
