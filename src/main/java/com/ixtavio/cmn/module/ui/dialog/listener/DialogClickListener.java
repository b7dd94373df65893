package com.ixtavio.cmn.module.ui.dialog.listener;

import android.view.View;

/**
 * Receives the click on a dialog's button.
 */
public interface DialogClickListener {
    /**
     * From DialogViewBuilder, view is the clicked button.
     */
    void onClick(View view);
}
