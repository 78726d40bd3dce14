/*
 * Holds one mutable snapshot of a position, size and opacity. All five values are set together by
 * the constructor and then changed one at a time through the setters, which do not check ranges
 * and do not tie any field to another.
 */
package com.calreren.sdk.box.params;

public final class AnimateState {
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Opacity is the only double, while the four geometry fields are ints; no clamping to any
     * range happens here.
     */
    private double opacity;

    public AnimateState(int left, int top, int width, int height, double opacity) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.opacity = opacity;
    }

    public final int getHeight() {
        return height;
    }

    public final int getTop() {
        return top;
    }

    public final double getOpacity() {
        return opacity;
    }

    public final int getLeft() {
        return left;
    }

    public final int getWidth() {
        return width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setOpacity(double opacity) {
        this.opacity = opacity;
    }


}
