/*
 * A mutable record of one pay request and its outcome. PayManager.pay records the chosen agent in
 * it before handing it to that agent. PayManager.onPayFinish later reads payId and payResult from
 * the same object for its log and then passes it on to the PayCallback.
 */
package com.lanreLio;

import android.content.Context;

/**
 * One pay request and its result. Prices are in fen. Results: 0 paid, 1 failed, 2 cancelled,
 * -2 agent not inited, -3 unknown item, -4 carrier pay not open.
 */
public class PayParams {
    private int payId;
    /**
     * FeeInfo.getFeeItem matches its price argument exactly against the file's price, so both must
     * be in fen, for example 600 for 6 yuan.
     */
    private int payPrice;
    /**
     * Starts at 0, the same value the class comment gives for paid, so an object whose result was
     * never set reads as paid.
     */
    private int payResult;
    private String payCode;
    private String payDesc;
    private String userdata;
    private String tradeId;
    private String reason;
    private String reasonCode;
    private Context context;
    /**
     * Defaults to 1 rather than 0.
     */
    private int payTimes = 1;
    /**
     * Set by PayManager.pay to the first agent of its list.
     */
    private BasePayAgent payAgent;

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPayTimes(int payTimes) {
        this.payTimes = payTimes;
    }

    public void setPayAgent(BasePayAgent payAgent) {
        this.payAgent = payAgent;
    }
}
