package com.ixtavio.mobad.tt;

/**
 * Maps the network's error codes to this library's ad error codes: no fill 10003, network error
 * 10001, timeout 10004, video play error 10006; any other code is 10000 (unknown).
 */
public final class TtErrorCode {
    private TtErrorCode() {
    }

    /**
     * Several network codes can share one result, e.g. -3 and 40000 both give the timeout 10004.
     */
    public static int toAdErrorCode(int code) {
        switch (code) {
            case 20001:
                return 10003;
            case -2:
                return 10001;
            case -3:
            case 40000:
                return 10004;
            case -4:
            case 40003:
                return 10006;
            default:
                return 10000;
        }
    }
}
