/*
 * Close control for a native message ad: each tap hands the param straight to the agent's
 * closeMsg.
 */
package com.norneVio.ADAgents;

import android.view.View;

import com.norneVio.ADParam;
import com.libVigame.VigameLog;

class NativeMsgCloseListener implements View.OnClickListener
{
    final ADParam adParam;
    final OPPONativeAgent agent;

    NativeMsgCloseListener(OPPONativeAgent agent, ADParam adParam)
    {
        this.agent = agent;
        this.adParam = adParam;
    }

    public void onClick(View view)
    {
        VigameLog.i("OPPONativeAgent", "Msg Click to close");
        // The listener keeps no state of its own, so the agent decides what closing the message
        // does.
        this.agent.closeMsg(this.adParam);
    }
}
