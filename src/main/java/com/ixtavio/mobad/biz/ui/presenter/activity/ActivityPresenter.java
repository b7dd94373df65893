/*
 * Base for the activity presenter: keeps the activity and click callback passed to the
 * constructor, and a view field left unset here for subclasses to assign.
 */
package com.ixtavio.mobad.biz.ui.presenter.activity;

import android.app.Activity;

import com.ixtavio.mobad.biz.ui.callback.ClickCallback;
import com.ixtavio.mobad.biz.ui.presenter.PresenterBase;
import com.ixtavio.mobad.biz.ui.widget.activity.ActivityTempletView;

public class ActivityPresenter extends PresenterBase {
    protected Activity activity;
    protected ClickCallback callback;
    protected ActivityTempletView view;

    public ActivityPresenter(Activity activity, ClickCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
