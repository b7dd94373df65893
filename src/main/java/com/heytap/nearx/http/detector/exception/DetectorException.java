package com.heytap.nearx.http.detector.exception;

import java.io.IOException;

/** A network detection that could not run. */
public class DetectorException extends IOException {
    /**
     * Extends IOException, so it can pass through code that declares IOException.
     */
    public DetectorException(String message) {
        super(message);
    }
}
