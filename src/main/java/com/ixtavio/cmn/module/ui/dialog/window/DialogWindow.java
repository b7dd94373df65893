package com.ixtavio.cmn.module.ui.dialog.window;

import android.view.View;

/**
 * A window that shows one content view as a dialog.
 */
public interface DialogWindow {
    boolean isShowing();

    void dismiss();

    void show();

    /**
     * The view becomes the whole content of the window.
     */
    void setContentView(View view);
}
