package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.config.AdConfig;

import java.util.concurrent.Callable;

/**
 * An ad with a load state: load or loadWithData moves it to loading, the subclass reports the
 * result through notifyLoadSuccess / notifyLoadFailed, and show works only once loaded.
 * States: 0 idle, 1 loading, 2 loaded, 3 failed.
 */
public abstract class BaseStateAd {
    /**
     * These numbers differ from StatefulAd's: here failed is 3, which means shown there, so
     * compare only against this class's constants.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;
    /** Show failure code when no ad is loaded. */
    public static final int ERROR_NOT_LOADED = 2001;

    public interface Listener {
        void onLoadSuccess();

        void onLoadFailed(int code, String msg);

        void onShown();

        void onShowFailed(int code, String msg);
    }

    private volatile int state = STATE_IDLE;
    private Listener listener;

    /** The config, which may be null, is kept by the subclass. */
    protected BaseStateAd(AdConfig config) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Loading is set before doLoad, so a subclass that reports its result inside doLoad still ends
     * in loaded or failed.
     */
    public boolean load(String adRequest) {
        state = STATE_LOADING;
        return doLoad(adRequest);
    }

    public boolean loadWithData(String response, int templateId) {
        state = STATE_LOADING;
        return doLoadWithData(response, templateId);
    }

    /**
     * Only the loaded state may show; from idle, loading or failed the listener gets
     * ERROR_NOT_LOADED and doShow is not called.
     */
    public boolean show(boolean lazy) {
        if (state != STATE_LOADED) {
            notifyShowFailed(ERROR_NOT_LOADED, "ad not loaded");
            return false;
        }
        return doShow(lazy);
    }

    public abstract boolean doLoad(String adRequest);

    public abstract boolean doLoadWithData(String response, int templateId);

    public abstract boolean doShow(boolean lazy);

    public int getPrice() {
        return 0;
    }

    public int getRewardScene() {
        return 0;
    }

    /** Runs the subclass's success step, then marks the ad loaded; a failing step fails the load. */
    protected void notifyLoadSuccess(Callable<?> onLoaded) {
        try {
            onLoaded.call();
        } catch (Exception e) {
            LogTool.logException("BaseStateAd", "load success step", e);
            notifyLoadFailed(-1, String.valueOf(e));
            return;
        }
        // The state becomes loaded only after the step returned normally; its return value is not
        // looked at.
        state = STATE_LOADED;
        if (listener != null) listener.onLoadSuccess();
    }

    /**
     * Listener calls in this class run on the calling thread; nothing is posted to the main
     * looper.
     */
    protected void notifyLoadFailed(int code, String msg) {
        state = STATE_FAILED;
        if (listener != null) listener.onLoadFailed(code, msg);
    }

    protected void notifyShown() {
        if (listener != null) listener.onShown();
    }

    protected void notifyShowFailed(int code, String msg) {
        if (listener != null) listener.onShowFailed(code, msg);
    }
}
