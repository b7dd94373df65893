/*
 * Holds a width and height fixed at construction; there are no setters and no checks, so zero or
 * negative values are kept as given.
 */
package com.ixtavio.mobad.biz.ui.model;

public final class Size {
    private int width;
    private int height;

    /**
     * @param width  宽
     * @param height 高
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 获取宽
     */
    public final int getWidth() {
        return width;
    }

    /**
     * 获取高
     */
    public final int getHeight() {
        return height;
    }
}
