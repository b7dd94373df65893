package com.ixtavio.mobad.cmn.service.show;

/**
 * Show results of an ad presenter.
 */
public final class ShowHelper {
    private ShowHelper() {
    }

    /**
     * Result of showing an ad; code and msg explain a failure.
     */
    public interface Callback {
        void onSuccess();

        void onFail(int code, String msg);
    }
}
