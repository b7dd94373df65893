/*
 * Dialog that hosts interstitial content under the theme passed in; on creation it is made
 * cancelable but set to ignore touches outside its window.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context,int theme) {
        super(context,theme);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

}
