/*
 * Base widget that stores the host Activity and its presenter listener in protected fields, set by
 * the constructor, for subclasses such as InterstitialWidget to use.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.app.Activity;

import com.ixtavio.mobad.biz.ui.presenter.activity.ActivityPresenterListener;
import com.ixtavio.mobad.biz.ui.widget.WidgetBase;

public class ActivityWidget extends WidgetBase {

    protected Activity activity;

    protected ActivityPresenterListener presenter;

    public ActivityWidget(Activity activity,ActivityPresenterListener presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

}
