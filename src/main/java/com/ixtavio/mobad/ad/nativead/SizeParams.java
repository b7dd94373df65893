package com.ixtavio.mobad.ad.nativead;

/**
 * Requested size of a template ad in dp; 0 leaves a side to the network (full width, auto height).
 */
public class SizeParams {
    /**
     * Public and mutable, so a size can change after it is handed over.
     */
    public int width;
    public int height;

    public SizeParams(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
