/*
 * Opens an address in another app through an ACTION_VIEW intent, then records the opening with the
 * analytics context.
 */
package com.altero.pugpig.util;

import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.products.AppDelegate;

import java.net.URL;

public class PPBrowserHelper {

    /**
     * Hands the address to whichever app views it, usually the browser.
     */
    public static void openURL(final URL url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        // Needed because the intent is started from the Application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.context().startActivity(intent);
        // Runs only after startActivity returns, so an address no app handles throws before
        // anything is tracked.
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackExternalLinkOpened(url.toString());
            }
        });
    }
}
