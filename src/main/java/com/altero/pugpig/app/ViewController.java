/*
 * Base activity that reports each resume and pause to analytics as view-will-appear and
 * view-will-disappear events, passing this screen through AppDelegate.track.
 */
package com.altero.pugpig.app;

import android.app.Activity;

import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.RunnableWith;

/**
 * A screen of the app. Analytics learn when it appears and disappears.
 */
public class ViewController extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackViewWillAppear(ViewController.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackViewWillDisappear(ViewController.this);
            }
        });
    }

    public void dismissViewController() {
        // Finishing the activity pauses it, so analytics also hear this screen disappear.
        finish();
    }
}
