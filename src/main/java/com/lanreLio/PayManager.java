package com.lanreLio;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the pay agents of the game and hands pay requests, lifecycle and results between the game
 * activity and them. The game activity creates it with its agents; getInstance() returns the
 * latest one.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static PayManager instance;

    public interface PayCallback {
        void onPayFinish(PayParams params);

        void onInitPayAgentFinish(BasePayAgent agent);
    }

    public interface PaySecondCallback {
        void onPay(PayParams params);
    }

    private final List<BasePayAgent> mAgents = new ArrayList<>();
    private Activity mActivity;
    private PayCallback mPayCallback;
    /**
     * Empty until setAccountPayType is called.
     */
    private String mAccountPayType = "";
    private Runnable mExitGameCallback;

    /**
     * Agents keep the order given, and pay always uses the first one. Each new manager replaces
     * the static instance.
     */
    public PayManager(BasePayAgent... agents) {
        Collections.addAll(mAgents, agents);
        instance = this;
    }

    /**
     * If no manager was built, this creates an empty one. On it init touches no agent and pay does
     * nothing.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) instance = new PayManager();
        return instance;
    }

    /** Set before init: the agents read their activity during init. */
    public void setActivity(Activity activity) {
        mActivity = activity;
        // Written directly, so agents hold the activity even before their own init stores it.
        for (BasePayAgent agent : mAgents) agent.mActivity = activity;
    }

    public void init() {
        for (BasePayAgent agent : mAgents) {
            // A failed init is only logged. The agent stays in the list and pay can still reach
            // it.
            if (!agent.init(mActivity)) Log.e(TAG, "init failed: " + agent.getClass().getSimpleName());
        }
    }

    /** Pays through the first agent; the result comes back through the PayCallback. */
    public void pay(PayParams params) {
        // With no agents the request is dropped, and no PayCallback result is ever sent.
        if (mAgents.isEmpty()) return;
        BasePayAgent agent = mAgents.get(0);
        params.setPayAgent(agent);
        agent.pay(mActivity, params);
    }

    // Agents that are not inited yet have no dialogs or SDK to talk to, so they skip the lifecycle.
    public void onResume(Activity activity) {
        for (BasePayAgent agent : mAgents) if (agent.isInited()) agent.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (BasePayAgent agent : mAgents) if (agent.isInited()) agent.onPause(activity);
    }

    public void setPayCallback(PayCallback callback) {
        mPayCallback = callback;
    }

    void onPayFinish(PayParams params) {
        Log.d(TAG, "onPayFinish id=" + params.getPayId() + " result=" + params.getPayResult());
        // Without a callback the result is only logged.
        if (mPayCallback != null) mPayCallback.onPayFinish(params);
    }

    void onInitPayAgentFinish(BasePayAgent agent) {
        if (mPayCallback != null) mPayCallback.onInitPayAgentFinish(agent);
    }

    public String getAccountPayType() {
        return mAccountPayType;
    }

    public void setAccountPayType(String type) {
        mAccountPayType = type;
    }

    public void setOpenExitGameCallback(Runnable callback) {
        mExitGameCallback = callback;
    }

    /** The agent's exit path when it set one, otherwise a plain exit. */
    public void openExitGame() {
        // Runs on the caller's thread.
        if (mExitGameCallback != null) mExitGameCallback.run();
        else onConfirmExitGame();
    }

    public void onConfirmExitGame() {
        if (mActivity != null) mActivity.finish();
        // Runs even when no activity was ever set.
        System.exit(0);
    }

    // No entry point of the game sets a CM exit hook or opens more games, certification or a
    // second pay, so what the agent registers for them is not kept.
    public boolean isOpenCMExitGameCallback() {
        return false;
    }

    public void openCmExitGame() {
    }

    public void setOpenMoreGameCallback(Runnable callback) {
    }

    public void setopenCertificationCallback(Runnable callback) {
    }

    public void certificationResult(boolean success) {
        Log.i(TAG, "certificationResult " + success);
    }

    public void setSecondPay(int secondPay) {
    }

    public void setPaySecondCallback(Runnable callback) {
    }
}
