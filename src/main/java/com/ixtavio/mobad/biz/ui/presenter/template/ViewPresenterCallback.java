package com.ixtavio.mobad.biz.ui.presenter.template;

import android.view.View;

import com.ixtavio.mobad.biz.ui.ViewCallbackBase;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Template view events, data and message input, and access to the root view.
 */
public interface ViewPresenterCallback extends ViewCallbackBase {
    /**
     * 索引变化
     */
    void onIndexChanged(int index);

    /**
     * @param view     视图
     * @param location 创建广告坐标
     * @param aid      广告数据
     */
    void onViewExposure(View view, int[] location, AdItemData aid);

    /**
     * @param aid 广告数据
     */
    void onItemData(AdItemData aid);

    /**
     * 设置消息
     */
    void onMessage(String msg);

    /**
     * 视图获取接口
     */
    View getView();
}
