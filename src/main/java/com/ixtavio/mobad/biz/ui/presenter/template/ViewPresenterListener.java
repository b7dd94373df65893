package com.ixtavio.mobad.biz.ui.presenter.template;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Events raised by a native template toward its host presenter.
 */
public interface ViewPresenterListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * Carries an error code and its message.
     */
    void onError(int errorCode, String errorMsg);

    /**
     * Passes on the progress value of the template.
     */
    void onProgress(long progress);

    /**
     * 面板点击事件回调
     *
     * @param clickView   面板视图
     * @param clickRegion 面板点击区域类型
     */
    void onClickType(View clickView, ClickRegion clickRegion);

    /**
     * 设置广告数据
     *
     * @param item 广告数据
     */
    void onItemData(AdItemData item);

    /**
     * @param item 广告数据
     * @param msg  消息
     */
    void onItemMessage(AdItemData item, String msg);

    /**
     * 结束
     */
    void onEnd();

    /**
     * Reports an error for one ad item together with its message.
     */
    void onItemError(AdItemData item, String errorMsg);

    /**
     * 时间更新回调
     */
    void onTimeUpdate(long position);

    /**
     * 暂停
     */
    void onPause();

    /**
     * 时长
     */
    void onDuration(long duration);

    /**
     * 恢复
     */
    void onResume();
}
