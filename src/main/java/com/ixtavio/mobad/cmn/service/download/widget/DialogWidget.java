/*
 * Wraps one reusable dialog window whose content view comes from a DialogViewBuilder. The window
 * and its view are built once in the constructor. Each show call writes the title, content, button
 * text and click listener into that same view before showing the window.
 */
package com.ixtavio.mobad.cmn.service.download.widget;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.module.ui.dialog.config.DialogConfig;
import com.ixtavio.cmn.module.ui.dialog.content.DialogViewBuilder;
import com.ixtavio.cmn.module.ui.dialog.listener.DialogClickListener;
import com.ixtavio.cmn.module.ui.dialog.window.DefaultDialogWindow;
import com.ixtavio.cmn.module.ui.dialog.window.DialogWindow;

public final class DialogWidget {
    private Context context;
    private DialogViewBuilder dialogBuilder;
    private DialogWindow dialog = null;

    public DialogWidget(Context context) {
        this.context = context;
        this.dialogBuilder = new DialogViewBuilder(context);
        // An Activity that is full screen gets the translucent full-screen theme, and any other
        // Context, including a non-Activity one, gets the plain translucent theme; either way the
        // dialog is cancelable and closes on an outside touch.
        DialogConfig config = new DialogConfig.Builder().setTheme(((context instanceof Activity) && ScreenTool.isFullScreen((Activity) context)) ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar).setCancelable().setCanceledOnTouchOutside().build();
        this.dialog = new DefaultDialogWindow(context, config);
        // The view is attached only here, so later show calls just update its fields.
        this.dialog.setContentView(this.dialogBuilder.getView());
    }

    public final void dismissIfShowing() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final void show(String downloadTitle, String downloadContent, String downloadBtText, DialogClickListener dialogOnClickHandler) {
        this.dialogBuilder.setTitle(downloadTitle);
        this.dialogBuilder.setContent(downloadContent);
        this.dialogBuilder.setButtonText(downloadBtText);
        this.dialogBuilder.setClickListener(dialogOnClickHandler);
        this.dialog.show();
    }

    /**
     * Clears only the context field; the dialog and builder fields stay as they are.
     */
    public final void release() {
        this.context = null;
    }
}
