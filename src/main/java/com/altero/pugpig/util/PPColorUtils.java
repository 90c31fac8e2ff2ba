package com.altero.pugpig.util;

import android.graphics.Color;

public class PPColorUtils {

    /**
     * Takes "#rrggbb", "#aarrggbb" or a colour name; anything else gives black.
     */
    public static int colorFromString(String string) {
        try {
            return Color.parseColor(string.trim());
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}
