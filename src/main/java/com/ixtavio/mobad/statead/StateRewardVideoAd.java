package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.util.RequestIdTool;
import com.ixtavio.mobad.ad.reward.IRewardVideoAdListener;

import java.util.concurrent.Callable;

/**
 * Lifecycle of a reward video: {@link #load()} starts a request that fails with -1 when the
 * network does not answer within the timeout; a success is accepted only while loading. It can
 * be shown once loaded; play events go to the listener on the main thread, and after the dismiss
 * (state 5) the subclass drops clicks and completion.
 */
public abstract class StateRewardVideoAd extends StatefulAd {
    private final long timeoutMs;
    private IRewardVideoAdListener listener;

    public StateRewardVideoAd(long timeoutMs, IRewardVideoAdListener listener) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    public abstract int getEcpm();

    public abstract int getAdStyle();

    public abstract boolean doLoad(String reqId);

    public abstract boolean doShow(boolean lazy);

    /**
     * A destroyed ad does not start. Otherwise loading is set and the timeout armed before doLoad,
     * so a result reported inside doLoad is still accepted.
     */
    public boolean load() {
        if (isDestroyed()) {
            return false;
        }
        startLoad(timeoutMs);
        return doLoad(RequestIdTool.create());
    }

    /** Shows the loaded ad; false when none is loaded. */
    public boolean show(boolean lazy) {
        // isValid is asked first and doShow runs only when it answers true; the state is not
        // checked here.
        return isValid() && doShow(lazy);
    }

    public abstract boolean isValid();

    public void destroy() {
        markDestroyed();
        listener = null;
    }

    /**
     * Goes through notifyLoadFailed, so the timeout obeys the same loading check as a network
     * error.
     */
    @Override
    protected void onLoadTimeout() {
        notifyLoadFailed(-1, "load timeout");
    }

    /** Runs the task that takes the ad in, when the load is still waiting for it. */
    public void notifyLoadSuccess(final Callable task) {
        runOnMain(() -> {
            // A success after a timeout, a failure or an earlier success finds the state out of
            // loading and is dropped, keeping one outcome per load.
            if (getState() != STATE_LOADING || isDestroyed()) {
                return;
            }
            // Removing the timeout before the task runs keeps it from failing a load that was
            // already answered.
            cancelLoadTimeout();
            if (accept(task)) {
                setState(STATE_LOADED);
                dispatch(listener, IRewardVideoAdListener::onAdSuccess);
            } else {
                setState(STATE_FAILED);
                dispatch(listener, l -> l.onAdFailed(-1, "load task failed"));
            }
        });
    }

    /**
     * Only while loading, so a timeout after a success, or an error after a timeout, never reaches
     * the listener as a second result.
     */
    public void notifyLoadFailed(final int code, final String msg) {
        runOnMain(() -> {
            if (getState() != STATE_LOADING) {
                return;
            }
            cancelLoadTimeout();
            setState(STATE_FAILED);
            dispatch(listener, l -> l.onAdFailed(code, msg));
        });
    }

    public void notifyShow() {
        runOnMain(() -> setState(STATE_SHOWN));
        dispatch(listener, IRewardVideoAdListener::onAdShow);
    }

    public void notifyClick(final long position) {
        dispatch(listener, l -> l.onAdClick(position));
    }

    /**
     * Close does not change the state; only the dismiss sets 5.
     */
    public void notifyClose(final long position) {
        dispatch(listener, l -> l.onAdClose(position));
    }

    public void notifyDismiss() {
        runOnMain(() -> setState(STATE_CLOSED));
        dispatch(listener, IRewardVideoAdListener::onAdDismissed);
    }

    public void notifyReward(final Object... data) {
        dispatch(listener, l -> l.onReward(data));
    }

    public void notifyVideoComplete() {
        dispatch(listener, IRewardVideoAdListener::onVideoPlayComplete);
    }

    public void notifyPlayError(final String msg) {
        dispatch(listener, l -> l.onVideoPlayError(msg));
    }
}
