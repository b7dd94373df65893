/*
 * Forwards a tap on a native message ad to the SDK's ad data object, then marks the param as
 * clicked and reports the click.
 */
package com.norneVio.ADAgents;

import android.view.View;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;

class NativeMsgClickListener implements View.OnClickListener
{
    final OppoNativeBean oppoNativeBean;
    final ADParam adParam;
    final OPPONativeAgent agent;

    NativeMsgClickListener(OPPONativeAgent agent, OppoNativeBean oppoNativeBean, ADParam adParam)
    {
        this.agent = agent;
        this.oppoNativeBean = oppoNativeBean;
        this.adParam = adParam;
    }

    public void onClick(View view)
    {
        VigameLog.i("OPPONativeAgent", "native msg onClick");
        // The SDK's ad data object gets the tapped view first; the param's click state and the
        // ADManager report with the arguments 2, 1 follow.
        this.oppoNativeBean.mINativeAdData.onAdClick(view);
        this.adParam.onClicked();
        ADManager.getInstance().onADTJ(this.adParam, 2, 1);
    }
}
