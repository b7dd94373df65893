/*
 * Base for template presenters: keeps the context, size and exposure callback from the
 * constructor. The view field is not set here; subclasses must assign it before calling into it.
 */
package com.ixtavio.mobad.biz.ui.presenter.template;

import android.content.Context;

import com.ixtavio.mobad.biz.ui.callback.ExposureCallback;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.presenter.PresenterBase;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletView;

public class ViewPresenter extends PresenterBase {
    protected Context context;
    protected NativeTempletView view;
    protected ExposureCallback callback;
    protected Size size;

    public ViewPresenter(Context context, Size size, ExposureCallback callback) {
        this.context = context;
        this.size = size;
        this.callback = callback;
    }
}
