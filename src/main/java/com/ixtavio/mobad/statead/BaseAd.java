package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.AdEventListener;

import java.util.concurrent.Callable;

/**
 * Lifecycle of an interstitial ad: the subclass loads and shows through its network and reports
 * back through these methods, which keep the state and call the listener on the main thread.
 */
public abstract class BaseAd extends StatefulAd {
    private AdEventListener listener;

    /** adSourceType: the network the ad comes from, as the caller numbers it. */
    public BaseAd(int adSourceType, AdEventListener listener) {
        this.listener = listener;
    }

    public abstract int getType();

    public abstract boolean load(String loadType);

    public abstract boolean show();

    /**
     * The destroyed flag goes up before the listener is dropped, so listener calls already posted
     * to the main thread find the ad destroyed and are skipped.
     */
    public void destroy() {
        markDestroyed();
        listener = null;
    }

    /** The network delivered an ad: the task takes it in, then the listener hears it is ready. */
    public void submitTask(final Callable task) {
        acceptLoaded(task, () -> dispatch(listener, AdEventListener::onAdReady), () -> notifyError(-1, "load task failed"));
    }

    /**
     * The state change and the listener call are both run or posted on the main looper, so they
     * arrive there in this order.
     */
    public void notifyError(final int code, final String msg) {
        runOnMain(() -> setState(STATE_FAILED));
        dispatch(listener, l -> l.onAdFailed(code, msg));
    }

    public void handleExposure() {
        runOnMain(() -> setState(STATE_SHOWN));
        dispatch(listener, AdEventListener::onAdShow);
    }

    /**
     * A click leaves the state as it is.
     */
    public void handleClick() {
        dispatch(listener, AdEventListener::onAdClick);
    }

    public void handleClose() {
        runOnMain(() -> setState(STATE_CLOSED));
        dispatch(listener, AdEventListener::onAdClose);
    }
}
