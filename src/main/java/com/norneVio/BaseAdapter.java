package com.norneVio;

import android.app.Activity;

/** An ad source's adapter, driven by ADManager: it loads, opens and closes ads by ADParam. */
public abstract class BaseAdapter {
    protected Activity mActivity;
    private boolean initFinished;

    public abstract String getName();

    /**
     * The default starts nothing and returns false; a source's adapter overrides it.
     */
    public boolean init(Activity activity) { return false; }

    /** Called by the adapter once its init is done; ADManager routes ads only to finished adapters. */
    public void onInitFinish() { initFinished = true; }

    public boolean isInitFinished() { return initFinished; }

    public void setActivity(Activity activity) { mActivity = activity; }

    /**
     * Clears the activity whichever activity is passed.
     */
    public void onDestroy(Activity activity) { mActivity = null; }

    public boolean onBackPressed() { return false; }

    /**
     * The default load, open, close and check methods do nothing.
     */
    public void loadAdSource(ADSourceParam adSourceParam) {}

    public void loadAD(ADParam adParam) {}

    public void openAD(ADParam adParam) {}

    public void closeAD(ADParam adParam) {}

    public void checkAd(ADParam adParam) {}
}
