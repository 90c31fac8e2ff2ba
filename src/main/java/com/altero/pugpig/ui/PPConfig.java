package com.altero.pugpig.ui;

import android.content.pm.ApplicationInfo;

import com.altero.pugpig.app.Application;

public class PPConfig {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDevelopmentMode() {
        return (Application.context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
