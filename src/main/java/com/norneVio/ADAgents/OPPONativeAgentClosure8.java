package com.norneVio.ADAgents;

import android.view.View;

import com.norneVio.ADParam;
import com.libVigame.VigameLog;

/**
 * Click listener for the close control of a native message ad; it only logs and delegates to
 * closeMsg.
 */
class OPPONativeAgentClosure8 implements View.OnClickListener
{
    final ADParam adParam;
    final OPPONativeAgent agent;

    OPPONativeAgentClosure8(OPPONativeAgent paramOPPONativeAgent, ADParam paramADParam)
    {
        this.agent = paramOPPONativeAgent;
        this.adParam = paramADParam;
    }

    public void onClick(View paramView)
    {
        VigameLog.i("OPPONativeAgent", "Msg Click to close");
        this.agent.closeMsg(this.adParam);
    }
}
