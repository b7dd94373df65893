package com.ixtavio.mobad.biz.ui.callback;

import android.view.View;

import com.ixtavio.mobad.biz.ui.ExposureCallbackBase;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * @Description：曝光回调
 */
public interface ExposureCallback extends ExposureCallbackBase {
    /**
     * 广告索引变化
     *
     * @param index 索引
     */
    void onIndexChanged(int index);

    /**
     * 视图曝光
     *
     * @param view     视图
     * @param location 创建广告坐标
     * @param aid      广告数据
     */
    void onViewExposure(View view, int[] location, AdItemData aid);
}
