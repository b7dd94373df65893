package com.norneVio.ADAgents;

import android.view.View;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;

/**
 * Click listener for a native message ad: forwards the click to the ad data, then records it on
 * the param and in stats.
 */
class OPPONativeAgentClosure7 implements View.OnClickListener
{
    final OppoNativeBean oppoNativeBean;
    final ADParam adParam;
    final OPPONativeAgent agent;

    OPPONativeAgentClosure7(OPPONativeAgent paramOPPONativeAgent, OppoNativeBean paramOppoNativeBean, ADParam paramADParam)
    {
        this.agent = paramOPPONativeAgent;
        this.oppoNativeBean = paramOppoNativeBean;
        this.adParam = paramADParam;
    }

    public void onClick(View paramView)
    {
        VigameLog.i("OPPONativeAgent", "native msg onClick");
        // The SDK is told of the click first, before local click handling and the click stat (type
        // 2, result 1).
        this.oppoNativeBean.mINativeAdData.onAdClick(paramView);
        this.adParam.onClicked();
        ADManager.getInstance().onADTJ(this.adParam, 2, 1);
    }
}
