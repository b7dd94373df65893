/*
 * Sends a payment a second time through OppoAgent. The context, pay id, price and description are
 * copied from the first request into new PayParams with payTimes set to 2, and then paid with the
 * stored activity.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

class SecondPayAttemptCallback implements PayManager.PaySecondCallback {
  final OppoAgent agent;
  
  final Activity activity;
  
  SecondPayAttemptCallback(OppoAgent agent, Activity activity) {
    this.agent = agent;
    this.activity = activity;
  }
  
  public void onPay(PayParams params) {
    PayParams payParams = new PayParams();
    payParams.setContext(params.getContext());
    payParams.setPayId(params.getPayId());
    payParams.setPayPrice(params.getPayPrice());
    payParams.setPayDesc(params.getPayDesc());
    payParams.setPayTimes(2);
    // The fresh PayParams carry no agent of their own, so this agent is set before paying.
    payParams.setPayAgent(this.agent);
    this.agent.pay(this.activity, payParams);
  }
}
