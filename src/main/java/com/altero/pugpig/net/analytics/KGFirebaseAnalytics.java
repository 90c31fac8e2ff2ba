/*
 * Sends analytics to Firebase. init runs the shared context setup, caches the FirebaseAnalytics
 * instance and, in development mode, logs the adb commands that turn on Firebase's verbose
 * logging. setVersion mirrors each version set on the context into the "PP Version" user property,
 * so init must run first.
 */
package com.altero.pugpig.net.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;

public class KGFirebaseAnalytics extends KGAnalyticsContext {

    private FirebaseAnalytics _firebaseAnalytics;

    @Override
    public Object init(Dictionary params) {
        super.init(params);
        _firebaseAnalytics = FirebaseAnalytics.getInstance(Application.context());

        if (PPConfig.isDevelopmentMode()) {
            PPLog.Log("KGFirebaseAnalytics: To enable Firebase's analytics logging use these adb commands:\n" +
                    "adb shell setprop log.tag.FA VERBOSE\n" +
                    "adb shell setprop log.tag.FA-SVC VERBOSE");
        }

        return this;
    }

    @Override
    public void setVersion(String version) {
        super.setVersion(version);
        _firebaseAnalytics.setUserProperty("PP Version", version);
    }
}
