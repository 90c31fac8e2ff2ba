/*
 * Shows a plain splash colour until DocumentManager has loaded the editions, then hands over to
 * the document picker.
 */
package com.altero.pugpig.products;

import android.os.Bundle;
import android.view.View;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.DocumentManager;
import com.economist.worldin.R;

/**
 * Shows the splash colour while the editions load, then the document picker.
 */
public class SplashViewController extends ViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(getResources().getColor(R.color.localtheme_splashcolour));
        setContentView(splash);
        DocumentManager.sharedManager().loadDocuments(new Runnable() {
            @Override
            public void run() {
                ((AppDelegate) Application.delegate()).returnToDocumentPicker();
                // Finished once the picker has been started, so going back does not return to the
                // splash.
                finish();
            }
        });
    }
}
