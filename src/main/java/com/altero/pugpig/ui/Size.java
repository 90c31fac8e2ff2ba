/*
 * Immutable float width and height for text measurement and image hints.
 */
package com.altero.pugpig.ui;

public class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
