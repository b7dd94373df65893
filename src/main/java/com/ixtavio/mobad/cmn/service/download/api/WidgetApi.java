/*
 * Contract for one popup with a title, content, a single button and its click listener, plus
 * dismissing and releasing it.
 */
package com.ixtavio.mobad.cmn.service.download.api;

import com.ixtavio.cmn.module.ui.dialog.listener.DialogClickListener;

public interface WidgetApi {
    void cancelAll();

    void release();

    void showPopup(String downloadTitle, String downloadContent, String downloadBtText, DialogClickListener dialogOnClickHandler);
}
