/*
 * Routes a launch by passing the intent's data URI to the delegate as a deep link, falling back to
 * the splash screen when it is unhandled, then finishes this screen.
 */
package com.altero.pugpig.products;

import android.net.Uri;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.app.Application;

public class AppViewController extends AppCompatViewController {

    @Override
    public void init(){
        AppDelegate appDelegate = (AppDelegate) Application.delegate();

        // This is null when there is no intent or no data URI, and it is still passed to
        // handleDeepLink.
        Uri deepLinkUrl = getIntent() != null && getIntent().getData() != null ? getIntent().getData() : null;
        if (!appDelegate.handleDeepLink(deepLinkUrl)){
            appDelegate.showSplashScreen();
        }
        finish();
    }

}
