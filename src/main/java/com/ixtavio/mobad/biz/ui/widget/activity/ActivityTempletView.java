package com.ixtavio.mobad.biz.ui.widget.activity;

import com.ixtavio.mobad.model.data.AdData;

/**
 * The activity presenter's view: start, show ad data, pass messages.
 */
public interface ActivityTempletView {
    void start();

    void showAd(AdData adData);

    /**
     * A free-form event name; this interface does not limit which strings are passed.
     */
    void sendEvent(String event);
}
