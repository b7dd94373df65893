/*
 * Runnable that shows a toast with the given message through the engine's application context. The
 * toast is long unless shortDuration is set, and any exception from building or showing it is
 * logged and swallowed rather than thrown.
 */
package com.ixtavio.cmn.biz.webview.jsbridge;

import android.widget.Toast;

import com.ixtavio.cmn.an.logan.LogTool;

final class ToastRunnable implements Runnable {
    final JsEngine engine;
    final String message;
    final boolean shortDuration;

    ToastRunnable(JsEngine jsEngine, String message, boolean shortDuration) {
        this.engine = jsEngine;
        this.message = message;
        this.shortDuration = shortDuration;
    }

    @Override
    public final void run() {
        try {
            Toast.makeText(this.engine.appContext, this.message, !this.shortDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogTool.logException("JSEngine", "", e);
        }
    }
}
