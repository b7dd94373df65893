/*
 * Base for one pay channel. A subclass's init normally loads its fee asset with initFeeInfo and
 * then calls onInitFinish, which tells PayManager the agent is ready. After a payment the subclass
 * reports the filled PayParams through onPayFinish, which reaches PayManager's PayCallback.
 */
package com.lanreLio;

import android.app.Activity;

/**
 * A pay channel: reads its fee file, pays for items and reports to PayManager.
 */
public abstract class BasePayAgent {
    protected Activity mActivity;
    protected FeeInfo mFeeInfo;
    private boolean mInited;

    public abstract boolean init(Activity activity);

    public abstract void pay(Activity activity, PayParams params);

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public abstract String getFeeInfoFileName();

    public abstract int getPayAttribute();

    public abstract int getPayType();

    /**
     * Stores the activity and returns false when FeeInfo.load gave null, for a missing or
     * unreadable asset; it does not mark the agent inited.
     */
    protected boolean initFeeInfo(Activity activity) {
        mActivity = activity;
        mFeeInfo = FeeInfo.load(activity, getFeeInfoFileName());
        return mFeeInfo != null;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Subclasses must call this themselves, since PayManager forwards onResume and onPause only to
     * agents whose isInited is true.
     */
    protected void onInitFinish() {
        mInited = true;
        PayManager.getInstance().onInitPayAgentFinish(this);
    }

    protected void onPayFinish(PayParams params) {
        PayManager.getInstance().onPayFinish(params);
    }
}
