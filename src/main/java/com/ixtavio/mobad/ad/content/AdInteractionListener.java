package com.ixtavio.mobad.ad.content;

/**
 * Click and error events of a content item.
 */
public interface AdInteractionListener {
    void onClick();

    /**
     * A separate type from the nativead listener of this name, and it has no exposure event.
     */
    void onError(int code, String msg);
}
