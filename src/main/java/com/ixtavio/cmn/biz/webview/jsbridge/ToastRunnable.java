package com.ixtavio.cmn.biz.webview.jsbridge;

import android.widget.Toast;

import com.ixtavio.cmn.an.logan.LogTool;

/**
 * Shows a toast from the engine's app context; shortDuration true gives a short toast, false a
 * long one.
 */
final class ToastRunnable implements Runnable {
    final JsEngine engine;
    final String message;
    final boolean shortDuration;

    ToastRunnable(JsEngine jsEngine, String str, boolean z) {
        this.engine = jsEngine;
        this.message = str;
        this.shortDuration = z;
    }

    @Override
    public final void run() {
        try {
            // 0 is LENGTH_SHORT, 1 is LENGTH_LONG
            Toast.makeText(this.engine.appContext, this.message, !this.shortDuration ? 1 : 0).show();
        } catch (Exception e) {
            // Any failure to build or show the toast is logged and swallowed so the posting thread
            // is not broken.
            LogTool.logException("JSEngine", "", e);
        }
    }
}
