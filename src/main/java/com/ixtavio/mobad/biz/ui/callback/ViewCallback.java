package com.ixtavio.mobad.biz.ui.callback;

import android.view.View;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;

/**
 * @Description：视图回调
 */
public interface ViewCallback {
    /**
     * 开始
     */
    void onStart();

    /**
     * @param code 错误code
     * @param msg  错误原因
     */
    void onError(int code, String msg);

    /**
     * Progress value is passed through unchanged from the template presenter.
     */
    void onProgress(long action);

    /**
     * @param clickView   点击View
     * @param clickRegion 点击按钮区域类型
     */
    void onClickType(View clickView, ClickRegion clickRegion);

    /**
     * 结束
     */
    void onEnd();

    /**
     * Receives the current playback position.
     */
    void onTimeUpdate(long time);

    /**
     * Receives the total duration once it is known.
     */
    void onDuration(long duration);
}
