// Stand-in for the ad network SDK's self-render ad loader. It fetches nothing: it records the
// request, and the network's answers are played through its listener (getLast().getListener()).
package com.qq.e.ads.nativ;

import android.content.Context;

public class NativeUnifiedAD {
    private static NativeUnifiedAD last;
    private final NativeADUnifiedListener listener;
    private int requestedCount;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
        last = this;
    }

    /** The loader created last. */
    public static NativeUnifiedAD getLast() {
        return last;
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        requestedCount = count;
    }

    public NativeADUnifiedListener getListener() {
        return listener;
    }

    public int getRequestedCount() {
        return requestedCount;
    }
}
