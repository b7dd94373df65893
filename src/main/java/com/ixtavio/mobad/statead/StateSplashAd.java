package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.cmn.util.RequestIdTool;
import com.ixtavio.mobad.ad.splash.ISplashAdListener;

/**
 * Lifecycle of a splash ad: {@link #load(long)} starts a request that fails with -1 unless the
 * subclass calls {@link #cancelLoadTimeout()} (the ad arrived) in time; then show and one dismiss
 * go to the listener on the main thread.
 */
public abstract class StateSplashAd extends StatefulAd {
    private ISplashAdListener listener;

    public StateSplashAd(ISplashAdListener listener) {
        this.listener = listener;
    }

    public abstract int getEcpm();

    public abstract View getAdView();

    public abstract boolean doLoad(String reqId);

    /**
     * Destroyed ads do not start, and the timeout is armed before doLoad; a timeoutMs of 0 or less
     * never times out.
     */
    public boolean load(long timeoutMs) {
        if (isDestroyed()) {
            return false;
        }
        startLoad(timeoutMs);
        return doLoad(RequestIdTool.create());
    }

    public void destroy() {
        markDestroyed();
        listener = null;
    }

    /** The ad arrived: the load no longer times out and the ad counts as loaded. */
    @Override
    public void cancelLoadTimeout() {
        super.cancelLoadTimeout();
        if (getState() == STATE_LOADING) {
            setState(STATE_LOADED);
        }
    }

    @Override
    protected void onLoadTimeout() {
        notifyLoadFailed(-1, "load timeout");
    }

    public void notifyLoadFailed(final int code, final String msg) {
        runOnMain(() -> {
            if (getState() != STATE_LOADING) {
                return;
            }
            // super is called because this class's override would first set loaded on the way to
            // failed.
            super.cancelLoadTimeout();
            setState(STATE_FAILED);
            dispatch(listener, l -> l.onAdFailed(code, msg));
        });
    }

    public void notifyShow() {
        runOnMain(() -> setState(STATE_SHOWN));
        dispatch(listener, ISplashAdListener::onAdShow);
    }

    /** Dismisses the splash once; later calls (click then time over) are dropped. */
    public void notifyDismiss() {
        // The closed check turns a second dismiss into a no-op; after destroy the state is already
        // 5, so nothing is sent.
        runOnMain(() -> {
            if (getState() != STATE_CLOSED) {
                setState(STATE_CLOSED);
                dispatch(listener, ISplashAdListener::onAdDismissed);
            }
        });
    }
}
