/*
 * Robolectric tests that the app's analytics reach each provider: Facebook events are read from
 * AppEventsLogger.events, Tune from the Tune instance's events and fields, Firebase from its user
 * properties and topics, and Adobe Mobile hits from what the ADBMobile log tag recorded. AppHost
 * drives the app's server, picker, reader and main looper. setUp clears only the Facebook events
 * and the log, so Tune events remain from earlier tests and the checks read just the last one.
 */
package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.net.analytics.KGFacebookAnalytics;
import com.altero.pugpig.net.analytics.KGMobileAppTracker;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.ReaderViewController;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;
import com.economist.worldin.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tune.Tune;
import com.tune.TuneEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Robolectric runs the Android code on the JVM, and ShadowLog keeps what it logs for the Adobe
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // The events list outlives each test, so the exact-list assertions need it empty.
        AppEventsLogger.events.clear();
        ShadowLog.clear();
    }

    /**
     * The context data of each hit that the Adobe Mobile library queued, once it has queued those
     * given.
     */
    private static String adobeHits(final String... hits) throws Exception {
        // The callable answers null until the log holds every hit and the whole log once it does;
        // matching is by substring, so a trailing "&" pins where a value ends and "load&" does not
        // match "loads&".
        return AppHost.await(new Callable<String>() {
            @Override
            public String call() {
                String queued = ShadowLog.getLogsForTag("ADBMobile").toString();
                for (String hit : hits) {
                    if (!queued.contains(hit)) {
                        return null;
                    }
                }
                return queued;
            }
        });
    }

    /**
     * Throws when Tune has recorded no event.
     */
    private static TuneEvent lastTuneEvent() {
        List<TuneEvent> events = Tune.getInstance().events;
        return events.get(events.size() - 1);
    }

    @Test
    public void startCreatesEachProviderFromTheSettingsAndSubscribesToPushTopics() throws Exception {
        // Startup has already configured the providers from the app settings; these read what it
        // set.
        assertEquals("100000000000000", FacebookSdk.applicationId);
        assertEquals("100000", Tune.getInstance().advertiserId);
        assertEquals("2.7.2", FirebaseAnalytics.getInstance(Application.context()).userProperties.get("PP Version"));
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("contentpushes", "Android")));

        // Without Google Play services Tune gets the ANDROID_ID.
        Settings.Secure.putString(Application.context().getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        // The keys are the settings names the tracker's init reads.
        Dictionary keys = new Dictionary();
        keys.setObject("200000", "MAT Advertiser ID");
        keys.setObject("key", "MAT Conversion Key");
        new KGMobileAppTracker().init(keys);
        // Waits until Tune reports the ANDROID_ID set above.
        assertEquals("android-7", AppHost.await(new Callable<String>() {
            @Override
            public String call() {
                return Tune.getInstance().androidId;
            }
        }));
        keys.removeObjectForKey("MAT Conversion Key");
        // Without a conversion key, init returns null.
        assertEquals(null, new KGMobileAppTracker().init(keys));
    }

    @Test
    public void eventsOfPickerDownloadReaderAndPagesReachEveryProvider() throws Exception {
        AppHost.server();
        // Opens the first picker entry in a reader, which must send the subscription, preview and
        // session events checked next.
        ReaderViewController reader = AppHost.openFromPicker(0);
        assertTrue(AppEventsLogger.events.contains("subscriptionaction {fb_content_id=worldin-2027}"));
        assertTrue(AppEventsLogger.events.contains("activateApp {}"));
        assertEquals("previewaction", lastTuneEvent().name);
        assertTrue(Tune.getInstance().sessions > 0);
        // Values are URL-encoded: %2F is "/" and %20 a space.
        adobeHits("pageNames=worldin%2Fstorefront&Template=library", "download%20issue%20start",
                "download%20issue%20complete", "pageNames=worldin%2Farticle%2FWelcometo2027", "articlesection=Introduction");

        // The advert page: its page key is its id and its ad id goes with it, until a page without one.
        ListView details = (ListView) reader.findViewById(R.id.tocSectionDetails);
        ViewGroup contents = (ViewGroup) reader.findViewById(R.id.tableOfContentsControl);
        // Selects the page of row 1, which the following checks treat as the advert page.
        contents.getChildAt(1).performClick();
        // Opens the first entry of the section details list.
        details.performItemClick(null, 0, details.getItemIdAtPosition(0));
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackExternalLinkOpened("http://example.invalid/ad");
            }
        });
        // The ad id must appear both on the page hit and, ending at "&", on the link hit.
        adobeHits("adInfo=ad-2027-01", "pageName=worldin%2Fw27-advert", "adinfo=ad-2027-01&");
        // Clears the log so the next check sees only the hits from the next page.
        ShadowLog.clear();
        contents.getChildAt(2).performClick();
        details.performItemClick(null, 0, details.getItemIdAtPosition(0));
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackExternalLinkOpened("http://example.invalid/article");
            }
        });
        // After moving to a page without an ad id, no new hit may carry the old one.
        assertTrue(!adobeHits("Eventtype=ad_click", "pageNames=worldin%2Farticle%2FMarketsin2027").contains("ad-2027-01"));

        // Closing the reader keeps the app active; closing the picker too sends it to the background.
        reader.finish();
        // Gives the app a turn to handle the finish before the check.
        AppHost.step();
        assertTrue(!AppEventsLogger.events.contains("deactivateApp {}"));
        AppHost.front().finish();
        AppHost.step();
        assertTrue(AppEventsLogger.events.contains("deactivateApp {}"));
    }

    @Test
    public void adobeTracksOnlyTheScreensThatItMatches() throws Exception {
        // /Unknown is not one of the screens Adobe matches, so it must produce no request.
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.setScreen("/Unknown");
                analytics.setScreen("/Account/Login");
                analytics.setScreen("/Account/RestorePurchases");
                analytics.setScreen("/Settings/Help");
            }
        });
        String hits = adobeHits("Eventtype=account%20login%20loads", "Eventtype=account%20restore%20purchases%20loads",
                "Eventtype=settings%20help%20load&");
        // Three separators give four pieces, so the log must hold exactly three queued requests.
        assertEquals(3, hits.split("Request Queued").length - 1);
    }

    @Test
    public void callsWithoutAnOccasionHereWorkOnTheAppsProviders() throws Exception {
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackShareOpened();
                // A control built with null attributes, passed only as the page parameter.
                analytics.trackShare(new PagedDocControl(Application.context(), null), "mail", true);
                analytics.trackSoundStarted("song");
                analytics.trackCustomHTMLInteraction("video");
                analytics.trackSearchPerformed(new SearchControl());
                analytics.trackAddToScrapbook(new Scrapbook());
                analytics.trackSubscriptionAction();
                analytics.trackSubscriptionChosen("monthly");
                analytics.trackSubscriptionPurchase("monthly", "GBP", 4.99, "t1", "amazon");
                analytics.trackLogin();
            }
        });
        adobeHits("event47", "sharetype=mail", "event49", "event3", "event4");
        // The exact list shows that only four of the calls reach Facebook, in call order, and that
        // the purchase carries its price and currency.
        assertEquals("[subscriptionaction {}, subscriptionchosen {fb_content_id=monthly}, purchase 4.99 GBP {fb_content_id=monthly, "
                + "fb_description=subscriptionpurchase}, login {}]", AppEventsLogger.events.toString());
    }

    @Test
    public void tuneNamesPurchasesWithTheirCurrencyAndBothNameLoginErrors() {
        Dictionary keys = new Dictionary();
        keys.setObject("100000", "MAT Advertiser ID");
        keys.setObject("key", "MAT Conversion Key");
        keys.setObject("app", "Application Id");
        // Both providers are built directly from these keys rather than taken from the running
        // app.
        KGMobileAppTracker tune = (KGMobileAppTracker) new KGMobileAppTracker().init(keys);
        KGFacebookAnalytics facebook = (KGFacebookAnalytics) new KGFacebookAnalytics().init(keys);

        tune.trackSubscriptionPurchase("monthly", "GBP", 4.99, "t1", "amazon");
        assertEquals("subscriptionpurchase GBP", lastTuneEvent().name + " " + lastTuneEvent().currencyCode);
        // The screen set here must come back in the attributes of Tune's next event.
        tune.setScreen("/Edition/PageView");
        facebook.setScreen("/Edition/PageView");
        tune.trackSingleIssuePurchase("issue", "USD", 2.5, "t2", "amazon");
        facebook.trackSingleIssuePurchase("issue", "USD", 2.5, "t2", "amazon");
        // A single-issue purchase is named purchasesample by both providers.
        assertEquals("purchasesample USD [/Edition/PageView]", lastTuneEvent().name + " " + lastTuneEvent().currencyCode + " " + lastTuneEvent().attributes);
        // Index 0 because the subscription purchase went only to Tune and setUp emptied the list.
        assertEquals("purchase 2.5 USD {fb_content_id=issue, fb_description=purchasesample}", AppEventsLogger.events.get(0));

        // Both codes go to both providers; Tune's last event comes from the second code, while
        // Facebook records one event per code.
        for (int code : new int[]{-9, -5}) {
            tune.trackLoginFailedWithError(new AuthError(code));
            facebook.trackLoginFailedWithError(new AuthError(code));
        }
        assertEquals("KGAuthErrorUnknown", lastTuneEvent().eventItems.get(0).itemName);
        // subList(1, 3) skips the purchase event at index 0; the second code gives Facebook an
        // empty description.
        assertEquals("[loginfailed {fb_description=KGAuthErrorNoInternetConnection}, loginfailed {fb_description=}]",
                AppEventsLogger.events.subList(1, 3).toString());
    }
}
