package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;

import java.util.concurrent.Callable;

/**
 * Lifecycle of an interstitial video ad: the subclass loads and shows through its network and
 * reports back here; the listener hears ready, show, click and close on the main thread.
 */
public abstract class BaseInterstitialVideoAd extends StatefulAd {
    private InterstitialVideoAdListener listener;

    /** The byte only tells this constructor apart; callers pass 0. */
    public BaseInterstitialVideoAd(InterstitialVideoAdListener listener, byte unused) {
        this.listener = listener;
    }

    public abstract boolean loadAd(String reportKey);

    public abstract boolean showAd();

    public abstract int getAdType();

    /**
     * The destroyed flag goes up first, so listener calls already posted are dropped when they
     * run.
     */
    public void release() {
        markDestroyed();
        listener = null;
    }

    /** The network delivered an ad: the task takes it in, then the listener hears it is ready. */
    public void notifyAdLoaded(final Callable task) {
        acceptLoaded(task, () -> dispatch(listener, InterstitialVideoAdListener::onAdReady),
                () -> notifyAdFailed(-1, "load task failed"));
    }

    public void notifyAdFailed(final int code, final String msg) {
        runOnMain(() -> setState(STATE_FAILED));
        dispatch(listener, l -> l.onAdFailed(code, msg));
    }

    public void notifyAdShown() {
        runOnMain(() -> setState(STATE_SHOWN));
        dispatch(listener, InterstitialVideoAdListener::onAdShow);
    }

    /**
     * Clicks leave the state as it is.
     */
    public void notifyAdClicked() {
        dispatch(listener, InterstitialVideoAdListener::onAdClick);
    }

    public void notifyAdClosed() {
        runOnMain(() -> setState(STATE_CLOSED));
        dispatch(listener, InterstitialVideoAdListener::onAdClose);
    }
}
