/*
 * Maps an ad error code to its message text; only code 10208 has its own text.
 */
package com.ixtavio.mobad.ad;

/**
 * Texts of the ad error codes.
 */
public final class AdErrorMessages {
    private AdErrorMessages() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 10208:
                return "render failed: the material cannot be decoded.";
            // Every other code, including 0 and negative codes, gets the generic text.
            default:
                return "unknown error.";
        }
    }
}
