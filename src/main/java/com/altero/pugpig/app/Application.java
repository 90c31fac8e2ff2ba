/*
 * Registers itself for activity lifecycle callbacks so it can do two things: give static access to
 * the app context, assets and delegate, and turn activity starts and stops into app-wide active
 * and inactive notifications. Until onCreate stores instance, it is null: context() returns null
 * and assets() throws. A counter of started activities rises on each start and falls on each stop.
 * The notifications are posted only when the counter goes from 0 to 1 or from 1 to 0.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.NotificationCenter;

/**
 * The app: it creates the AppDelegate, knows the ViewController in front and posts
 * DidBecomeActiveNotification and WillResignActiveNotification as the app comes to the
 * foreground and goes to the background.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    public static final String DidBecomeActiveNotification = "ApplicationDidBecomeActiveNotification";
    public static final String WillResignActiveNotification = "ApplicationWillResignActiveNotification";

    private static Application instance;

    private AppDelegate delegate;
    private ViewController topViewController;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the delegate is built, so context() is already set while AppDelegate.init
        // runs.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        delegate = new AppDelegate();
        delegate.init();
    }

    public static Context context() {
        return instance;
    }

    public static AssetManager assets() {
        return instance.getAssets();
    }

    public static Object delegate() {
        return instance.delegate;
    }

    /**
     * The ViewController in front: the last one created or resumed, until it is destroyed.
     */
    public static ViewController topViewController() {
        return instance.topViewController;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the count is compared before it rises, so only the first started
        // activity posts. When one screen opens another, the new one starts before the old one
        // stops, so the count never reaches 0 between them.
        if (startedActivities++ == 0) {
            NotificationCenter.postNotification(DidBecomeActiveNotification, this, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ViewController) {
            topViewController = (ViewController) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: only the stop that takes the count from 1 to 0 posts.
        if (--startedActivities == 0) {
            NotificationCenter.postNotification(WillResignActiveNotification, this, null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A ViewController becomes top as soon as it is created, before it resumes.
        onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one in front; destroying a screen behind
        // it changes nothing.
        if (activity == topViewController) {
            topViewController = null;
        }
    }
}
