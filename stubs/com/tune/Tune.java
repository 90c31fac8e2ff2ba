/*
 * Stand-in for Tune's attribution SDK (not served here): it keeps and logs what it is given: the
 * ids, the sessions measured and each event in events.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Tune {

    private static Tune instance;

    public final List<TuneEvent> events = new ArrayList<>();
    public String advertiserId;
    public String googleAdvertisingId;
    public String androidId;
    public int sessions;

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune();
        instance.advertiserId = advertiserId;
        Log.i("Tune", "init " + advertiserId);
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        Log.i("Tune", "debug " + debug);
    }

    /**
     * The limit-ad-tracking flag is dropped here, whereas the real SDK records it with the id.
     */
    public void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdvertisingId = id;
    }

    public void setAndroidId(String id) {
        androidId = id;
        Log.i("Tune", "android id " + id);
    }

    public void setReferralSources(Activity activity) {
        Log.i("Tune", "referral source " + activity.getClass().getSimpleName());
    }

    public void measureSession() {
        sessions++;
    }

    /**
     * Events are only stored and logged here; the real SDK sends them to Tune's servers.
     */
    public void measureEvent(TuneEvent event) {
        events.add(event);
        Log.i("Tune", "event " + event.name + " " + event.currencyCode + " " + event.attributes);
    }
}
