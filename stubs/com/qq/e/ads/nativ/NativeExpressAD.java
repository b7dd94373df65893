// Stand-in for the ad network SDK's template ad loader. It fetches nothing: it records the
// request, and the network's answers are played through its listener (getLast().getListener()).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Each constructor call replaces the one static loader that getLast returns, so only the newest
 * loader's listener can be replayed.
 */
public class NativeExpressAD {
    private static NativeExpressAD last;
    private final ADSize adSize;
    private final NativeExpressADListener listener;
    private int requestedCount;

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.adSize = adSize;
        this.listener = listener;
        last = this;
    }

    /** The loader created last. */
    public static NativeExpressAD getLast() {
        return last;
    }

    /**
     * Both setters drop their argument, where the SDK applies it to the ads it loads.
     */
    public void setBrowserType(BrowserType browserType) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        requestedCount = count;
    }

    public ADSize getAdSize() {
        return adSize;
    }

    public NativeExpressADListener getListener() {
        return listener;
    }

    public int getRequestedCount() {
        return requestedCount;
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onNoAD(AdError adError);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
