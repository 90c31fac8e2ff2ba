package com.altero.pugpig.ui;

import android.content.Context;

import com.altero.pugpig.app.Application;

/**
 * The app's theme colours: colour resources named by key, with '.' written as '_'.
 */
public class PPTheme {

    private static final PPTheme currentTheme = new PPTheme();

    public static PPTheme currentTheme() {
        return currentTheme;
    }

    /**
     * An unknown key gives 0, transparent.
     */
    public int colorForKey(String key) {
        Context context = Application.context();
        int id = context.getResources().getIdentifier(key.replace('.', '_'), "color", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getColor(id);
    }
}
