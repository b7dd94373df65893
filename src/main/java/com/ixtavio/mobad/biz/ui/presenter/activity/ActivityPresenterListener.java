/*
 * Listener contract the activity presenter implements on top of ViewCallbackBase: key events,
 * clicks with their screen location, incoming ad data and messages.
 */
package com.ixtavio.mobad.biz.ui.presenter.activity;

import android.view.KeyEvent;
import android.view.View;

import com.ixtavio.mobad.biz.ui.ViewCallbackBase;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

public interface ActivityPresenterListener extends ViewCallbackBase {
    void onKeyEvent(KeyEvent event, AdItemData item);

    /**
     * @param view     视图
     * @param location 创建广告坐标
     * @param aid      广告数据
     */
    void onViewClick(View view, int[] location, AdItemData aid);

    void onAdData(AdData adData);

    void onMessage(String message);
}
