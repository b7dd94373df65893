package com.ixtavio.mobad.biz.ui.callback;

import android.view.KeyEvent;
import android.view.View;

import com.ixtavio.mobad.biz.ui.ExposureCallbackBase;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * 点击回调
 */
public interface ClickCallback extends ExposureCallbackBase {
    /**
     * @param keyEvent 事件
     * @param aid      广告数据
     */
    void onKeyEvent(KeyEvent keyEvent, AdItemData aid);

    /**
     * 处理视图点击
     *
     * @param view     视图
     * @param location 创建广告坐标
     * @param aid      广告数据
     */
    void onViewClick(View view, int[] location, AdItemData aid);
}
