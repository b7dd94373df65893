// Stand-in for the ad network SDK's advance native video listener.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();
    void onVideoPlayComplete();
    void onVideoPlayError(int code, String msg);
}
