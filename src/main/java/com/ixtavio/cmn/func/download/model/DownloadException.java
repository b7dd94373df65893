package com.ixtavio.cmn.func.download.model;

/**
 * A download failure with its code: 103 paused, 104 cancelled, 106 empty redirect, 20001 network,
 * 20002 mobile network not allowed, 20003 no response, 20004 transfer, 20005 length, 20006 status,
 * 20007 too many redirects, 20008 over time, 30002 no space, 40001 internal, 40002 unknown or lock.
 */
public final class DownloadException extends Exception {
    /**
     * Fixed at construction; the class comment lists the values.
     */
    private final int code;
    /**
     * Unlike the code, this message can be replaced later; getMessage() keeps the text given at
     * construction.
     */
    private String errorMessage;

    public DownloadException(int code, String message) {
        this(code, message, null);
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.errorMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Nothing reads the mark: the code and TaskListener's flag already tell a network failure. */
    public void markNetworkError() {
    }
}
