/*
 * Commands a native template presenter accepts (release, show with or without a click area, hide,
 * report) on top of AdVideoListener's callbacks.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.video.presenter.AdVideoListener;

public interface NativeTempletListener extends AdVideoListener {

    void release();

    void showAd(AdItemData adItem);

    void showAdWithReason(AdItemData adItem, String clickArea);

    void hide();

    void reportAd(AdItemData adItem, String clkAction);

}
