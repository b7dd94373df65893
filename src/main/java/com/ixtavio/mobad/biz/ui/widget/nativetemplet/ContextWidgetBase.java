/*
 * Base widget that stores a Context and a ViewPresenterCallback in protected fields, set by the
 * constructor, for subclasses such as NativeTempletWidget to forward events through.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import android.content.Context;

import com.ixtavio.mobad.biz.ui.presenter.template.ViewPresenterCallback;
import com.ixtavio.mobad.biz.ui.widget.WidgetBase;

public class ContextWidgetBase extends WidgetBase {

    protected Context context;

    protected ViewPresenterCallback presenter;

    public ContextWidgetBase(Context context,ViewPresenterCallback presenter) {
        this.context = context;
        this.presenter = presenter;
    }

}
