/*
 * Widget contract for a native template: show one ad item, pass events to it, expose its view.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import android.view.View;

import com.ixtavio.mobad.biz.ui.AdWidget;
import com.ixtavio.mobad.model.data.AdItemData;

public interface NativeTempletView extends AdWidget {

    void showAd(AdItemData adItem);

    void sendEvent(String event);

    View getView();

}
