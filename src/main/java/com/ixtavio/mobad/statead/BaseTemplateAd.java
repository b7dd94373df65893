package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.ExpressAdCallback;
import com.ixtavio.mobad.ad.nativead.ExpressView;
import com.ixtavio.mobad.ad.nativead.RenderError;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lifecycle of a template ad: the subclass loads through its network and reports the loaded views
 * and their render, exposure, click and close events here; status 5 means closed or destroyed.
 */
public abstract class BaseTemplateAd extends StatefulAd {
    private ExpressAdCallback callback;

    public BaseTemplateAd(ExpressAdCallback callback) {
        this.callback = callback;
    }

    public abstract int getType();

    public abstract boolean load(String loadType);

    /**
     * dispatch also checks the destroyed flag, so queued events stop even before the callback is
     * cleared.
     */
    public void destroy() {
        markDestroyed();
        callback = null;
    }

    /**
     * Same numbers as StatefulAd: 3 after exposure, 5 after close or destroy.
     */
    public int getStatus() {
        return getState();
    }

    /** The network delivered views: the task takes them in, then the callback gets the list. */
    public void submitTask(final Callable task, final List<ExpressView> views) {
        // views goes to the callback as given, without a copy; a null list passes through as null.
        acceptLoaded(task, () -> dispatch(callback, c -> c.onAdLoaded(views)), () -> notifyError(-1, "load task failed"));
    }

    public void notifyError(final int code, final String msg) {
        runOnMain(() -> setState(STATE_FAILED));
        dispatch(callback, c -> c.onAdFailed(code, msg));
    }

    /**
     * Render results, like clicks, leave the state unchanged; a failed render does not move the ad
     * to failed.
     */
    public void handleRenderFail(final RenderError error, final ExpressView view) {
        dispatch(callback, c -> c.onRenderFailed(error, view));
    }

    public void handleRenderSuccess(final ExpressView view) {
        dispatch(callback, c -> c.onRenderSuccess(view));
    }

    public void handleExposure(final ExpressView view) {
        runOnMain(() -> setState(STATE_SHOWN));
        dispatch(callback, c -> c.onAdShow(view));
    }

    public void handleClick(final ExpressView view) {
        dispatch(callback, c -> c.onAdClick(view));
    }

    public void handleClose(final ExpressView view) {
        runOnMain(() -> setState(STATE_CLOSED));
        dispatch(callback, c -> c.onAdClose(view));
    }
}
