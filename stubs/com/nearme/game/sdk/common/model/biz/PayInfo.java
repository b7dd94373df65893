// Stand-in for the platform game-center SDK's pay order.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    public final String orderId;
    public final String attach;
    public final int amount;
    public String productDesc;
    public String productName;
    public boolean showCpSmsChannel;
    public String callbackUrl;

    public PayInfo(String orderId, String attach, int amount) {
        this.orderId = orderId;
        this.attach = attach;
        this.amount = amount;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setShowCpSmsChannel(boolean show) {
        this.showCpSmsChannel = show;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
