package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * Events of a template ad request and of each template view it loaded.
 */
public interface ExpressAdCallback {
    /**
     * Carries the loaded views; the render, show, click and close events below each name the view
     * they concern.
     */
    void onAdLoaded(List<ExpressView> views);

    void onAdFailed(int code, String msg);

    void onRenderSuccess(ExpressView view);

    void onRenderFailed(RenderError error, ExpressView view);

    void onAdShow(ExpressView view);

    void onAdClick(ExpressView view);

    void onAdClose(ExpressView view);
}
