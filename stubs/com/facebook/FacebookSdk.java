/*
 * Stand-in for Facebook's SDK (an AAR needing Google Play services, not served here): it keeps
 * and logs the application id that it is given.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static String applicationId;

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialised");
    }

    public static void setApplicationId(String id) {
        applicationId = id;
        Log.i("FacebookSdk", "application id " + id);
    }
}
