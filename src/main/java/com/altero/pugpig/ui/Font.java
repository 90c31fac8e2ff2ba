/*
 * Immutable pairing of a Typeface and a text size; StringUtils.stringSizeWithFont copies both onto
 * a fresh TextPaint to measure text.
 */
package com.altero.pugpig.ui;

import android.graphics.Typeface;

/**
 * A typeface at a size in pixels.
 */
public class Font {
    private final Typeface typeface;
    private final float size;

    public Font(Typeface typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }

    public Typeface typeface() {
        return typeface;
    }

    public float size() {
        return size;
    }
}
