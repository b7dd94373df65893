// Stand-in for the platform game-center SDK's pay order. Nothing reads an order back, so it keeps nothing.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    public PayInfo(String orderId, String attach, int amount) {
    }

    public void setProductDesc(String productDesc) {
    }

    public void setProductName(String productName) {
    }

    public void setShowCpSmsChannel(boolean show) {
    }

    public void setCallbackUrl(String callbackUrl) {
    }
}
