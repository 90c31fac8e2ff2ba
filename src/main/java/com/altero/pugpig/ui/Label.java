package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that remembers its background colour, so that others can take its style.
 */
public class Label extends TextView {

    private int backgroundColor;

    public Label(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    public int backgroundColor() {
        return backgroundColor;
    }
}
