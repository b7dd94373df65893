// Stand-in for the ad network SDK's advance native interaction listener.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();
    void onShow();
    void onError(int code, String msg);
}
