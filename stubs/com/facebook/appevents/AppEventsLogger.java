/*
 * Stand-in for Facebook's app events logger (see FacebookSdk): it keeps and logs each event, as
 * "name {parameters}", in events.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public final class AppEventsLogger {

    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        keep("activateApp", null);
    }

    public static void deactivateApp(Context context) {
        keep("deactivateApp", null);
    }

    public void logEvent(String eventName) {
        keep(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        keep("purchase " + amount + " " + currency.getCurrencyCode(), parameters);
    }

    private static void keep(String event, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        String line = event + " " + values;
        Log.i("AppEventsLogger", line);
        events.add(line);
    }
}
