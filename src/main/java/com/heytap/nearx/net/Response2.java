/*
 * Status, headers and body of one finished call. The map and array are kept as passed, not copied,
 * and the body is null when the response had none.
 */
package com.heytap.nearx.net;

import java.util.Map;

/** The answer to a {@link Request2}: status, headers and the whole body. */
public final class Response2 {
    private final int code;
    private final Map<String, String> headers;
    private final byte[] body;

    public Response2(int code, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Only 2xx counts: 204 is success, while 304 and 404 are not.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
