package com.ixtavio.mobad.ad.nativead;

/**
 * Why a template ad could not be rendered.
 */
public class RenderError {
    /**
     * Both fields are fixed at construction and returned exactly as passed.
     */
    private final int code;
    private final String msg;

    public RenderError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
