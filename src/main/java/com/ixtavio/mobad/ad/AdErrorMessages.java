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
            case 10210:
                return "media view container is null.";
            case 12001:
                return "ad has not show.";
            case 12002:
                return "ad has expired.";
            default:
                return "unknown error.";
        }
    }
}
