package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * Loads the ads of one placement.
 */
public interface AdLoader {
    void load();

    /**
     * Not the content package's view group of this name; onLoaded lists native ads and content
     * items together.
     */
    interface AdLoadListener {
        void onFailed(int code, String msg);

        void onLoaded(List<AdItem> ads);
    }
}
