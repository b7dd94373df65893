/*
 * Maps WidgetApi onto one DialogWidget created from the given Context; each call goes straight to
 * a delegate method, and cancelAll maps to dismissIfShowing.
 */
package com.ixtavio.mobad.cmn.service.download.api;

import android.content.Context;

import com.ixtavio.cmn.module.ui.dialog.listener.DialogClickListener;
import com.ixtavio.mobad.cmn.service.download.widget.DialogWidget;

public final class WidgetApiImpl implements WidgetApi {
    private DialogWidget delegate;

    public WidgetApiImpl(Context context) {
        this.delegate = new DialogWidget(context);
    }

    @Override
    public final void cancelAll() {
        // Dismisses only a showing dialog, so cancelAll with no popup up does nothing.
        this.delegate.dismissIfShowing();
    }

    @Override
    public final void showPopup(String downloadTitle, String downloadContent, String downloadBtText, DialogClickListener dialogOnClickHandler) {
        this.delegate.show(downloadTitle, downloadContent, downloadBtText, dialogOnClickHandler);
    }

    @Override
    public final void release() {
        this.delegate.release();
    }
}
