/*
 * Immutable distances for the four edges, in constructor order top, left, bottom, right.
 */
package com.altero.pugpig.ui;

public class EdgeInsets {
    public final int top, left, bottom, right;

    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
