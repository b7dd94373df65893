package com.libExtention;

/** The user's answer to the protocol (user agreement and privacy policy) dialog. */
public interface ProtocolCallBack {
    /**
     * Called from a dialog button click, on the main thread.
     */
    void onUserAgree();

    void onUserDecline();
}
