/*
 * Gives screens a no-argument init hook for their setup.
 */
package com.altero.pugpig.app;

import android.os.Bundle;

/**
 * A ViewController whose creation calls init().
 */
public class AppCompatViewController extends ViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the activity is already created when init runs.
        init();
    }

    public void init() {
    }
}
