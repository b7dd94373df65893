/*
 * Adapts an android Dialog to DialogWindow: the config's theme and cancel flags are applied once,
 * when the window is made, and every method passes straight to the dialog.
 */
package com.ixtavio.cmn.module.ui.dialog.window;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixtavio.cmn.module.ui.dialog.config.DialogConfig;

/**
 * DialogWindow on an android Dialog with the theme and cancel flags of its config.
 */
public final class DefaultDialogWindow implements DialogWindow {
    private final Dialog dialog;

    public DefaultDialogWindow(Context context, DialogConfig config) {
        // The theme can only be given when the Dialog is created, so the config must be complete
        // before this constructor runs.
        dialog = new Dialog(context, config.theme);
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void setContentView(View view) {
        dialog.setContentView(view);
    }
}
