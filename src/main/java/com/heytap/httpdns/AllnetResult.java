package com.heytap.httpdns;

/** Outcome of a request made with a multi-region lookup, as reported to the multi-region service. */
public class AllnetResult {
    /**
     * The same three values reportAllnetResult takes: code, shouldDegrade and error.
     */
    private boolean shouldDegrade;
    private boolean code;
    private String errorMessage;

    public void setShouldDegrade(boolean shouldDegrade) {
        this.shouldDegrade = shouldDegrade;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
