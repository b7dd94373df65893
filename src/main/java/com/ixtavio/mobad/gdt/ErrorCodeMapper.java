package com.ixtavio.mobad.gdt;

/**
 * Maps the network's error codes to this library's ad error codes: no fill 10003, network error
 * 10001, timeout 10004, video play error 10006; any other code is 10000 (unknown).
 */
public final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    public static int map(int sdkErrorCode) {
        switch (sdkErrorCode) {
            case 5004:
            case 5005:
            case 5009:
                return 10003;
            case 3001:
            case 3003:
                return 10001;
            case 4011:
                return 10004;
            case 5002:
            case 5003:
                return 10006;
            // Any code not listed, including 0, maps to 10000; a new network code needs its own
            // case here.
            default:
                return 10000;
        }
    }
}
