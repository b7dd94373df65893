package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ad.nativead.AdLoader;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.NativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lifecycle of a self-render native ad request: the subclass loads through its network and hands
 * the wrapped ads here; they go to the load listener of the request's parameters.
 */
public abstract class BaseNativeAd extends StatefulAd {
    private final AdRequestParams params;

    public BaseNativeAd(AdRequestParams params) {
        this.params = params;
    }

    public abstract int getType();

    public abstract boolean load(String adTag);

    /**
     * There is no listener field to clear here; the destroyed flag alone stops delivery.
     */
    public void destroy() {
        markDestroyed();
    }

    /**
     * Looked up on every event, so a null params or a null load listener just drops the event.
     */
    private AdLoader.AdLoadListener listener() {
        return params == null ? null : params.getLoadListener();
    }

    /** The network delivered ads: the task takes them in, then the listener gets them (or null). */
    protected void submitTask(final Callable task, final List<NativeAdData> ads) {
        // The listener gets a new list copied from ads, typed as AdItem; a null ads reaches it as
        // null, not as an empty list.
        acceptLoaded(task, () -> dispatch(listener(), l -> l.onLoaded(ads == null ? null : new ArrayList<AdItem>(ads))),
                () -> notifyError(-1, "load task failed"));
    }

    protected void notifyError(final int code, final String msg) {
        runOnMain(() -> setState(STATE_FAILED));
        dispatch(listener(), l -> l.onFailed(code, msg));
    }
}
