/*
 * Holds the app-wide services and switches between screens. init fills the list of analytics
 * providers that track sends events to, sets up push, and registers two authorisations with the
 * shared DocumentManager. The static helpers setting and track reach this object through
 * Application.delegate(), so track depends on that delegate being this class. Every screen change
 * goes through show, which starts the chosen screen with the page address as an extra.
 * returnToDocumentPicker also leaves a completion in pickerCompletion, which the picker runs and
 * clears when it resumes.
 */
package com.altero.pugpig.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.analytics.EWIAdobeMobile;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.net.analytics.KGFacebookAnalytics;
import com.altero.pugpig.net.analytics.KGFirebaseAnalytics;
import com.altero.pugpig.net.analytics.KGMobileAppTracker;
import com.altero.pugpig.net.auth.AmazonSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.PPPugpigAuthorisation;
import com.altero.pugpig.net.pushnotification.KGFirebasePushNotificationProvider;
import com.altero.pugpig.net.pushnotification.KGPushProvider;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPDeepLinkUtils;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.Version;

import java.net.URL;
import java.util.ArrayList;

/**
 * Starts the app's services and moves between its screens: splash, document picker and reader.
 */
public class AppDelegate {

    /**
     * Only providers whose init succeeded. track iterates this list, so an event sent before init
     * reaches no provider.
     */
    final ArrayList<KGAnalyticsContext> analytics = new ArrayList<>();
    KGPushProvider pushProvider;
    /**
     * Run with the picker once it is in front.
     */
    RunnableWith<ViewController> pickerCompletion;

    /**
     * A setting: the value saved in the app's shared preferences under its name, else its string
     * resource.
     */
    public static String setting(String name) {
        Context context = Application.context();
        // The resource is looked up by name at run time; a name with no string resource gives id
        // 0, which makes getString throw, so every name passed here must exist as a string
        // resource.
        String value = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        // A saved preference overrides the resource; for example, a saved url_scheme replaces the
        // built-in one.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name, value);
    }

    /**
     * Sends an event to every enabled analytics provider.
     */
    public static void track(RunnableWith<KGAnalyticsContext> event) {
        for (KGAnalyticsContext provider : ((AppDelegate) Application.delegate()).analytics) {
            // isEnabled is asked on every event rather than once at init.
            if (provider.isEnabled()) {
                event.run(provider);
            }
        }
    }

    /**
     * Creates the analytics providers that start (Tune needs both its keys), the push provider,
     * and the authorisations that decide what is purchased.
     */
    public void init() {
        // Every provider receives this same map, under these fixed key names.
        Dictionary params = new Dictionary();
        params.setObject(setting("facebook_app_id"), "Application Id");
        params.setObject(setting("tune_advertiser_id"), "MAT Advertiser ID");
        params.setObject(setting("tune_conversion_key"), "MAT Conversion Key");
        KGAnalyticsContext[] providers = {new EWIAdobeMobile(), new KGFacebookAnalytics(), new KGMobileAppTracker(), new KGFirebaseAnalytics()};
        for (KGAnalyticsContext provider : providers) {
            // A null from init keeps the provider out of analytics, so track never reaches it.
            if (provider.init(params) != null) {
                provider.setVersion(Version.productVersion);
                analytics.add(provider);
            }
        }
        pushProvider = (KGPushProvider) new KGFirebasePushNotificationProvider().init();

        // The device's ANDROID_ID is handed to the store authorisation as the device identity.
        String deviceIdentity = Settings.Secure.getString(Application.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        DocumentManager documentManager = DocumentManager.sharedManager();
        documentManager.addAuthorisation(new AmazonSubscriptionAuthorisation(setting("amazon_endpoint"), setting("amazon_sku"), deviceIdentity));
        documentManager.addAuthorisation(PPPugpigAuthorisation.initWithEndpoints(setting("pugpig_sign_in"), setting("pugpig_refresh"),
                setting("pugpig_verify"), setting("pugpig_credentials"), setting("pugpig_sign_out"), false));
    }

    /**
     * Handles http and https page links and this app's own links (content, download,
     * storefront), once the editions have loaded. Any other link gives false. A content link's
     * pageURL is the page's address; without one the edition opens at its first page.
     */
    public boolean handleDeepLink(final Uri uri) {
        // A link without a scheme cannot be matched to any case, so it is refused at once.
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        // The app's own scheme comes from the url_scheme setting, so it too can be overridden
        // through preferences.
        final boolean appLink = scheme.equals(setting("url_scheme"));
        // The storefront link needs no editions, so it is handled before they are loaded.
        if (appLink && PPDeepLinkUtils.STORE_FRONT.equals(host)) {
            returnToDocumentPicker();
            return true;
        }
        final boolean webLink = scheme.equals("http") || scheme.equals("https");
        final boolean editionLink = appLink && (PPDeepLinkUtils.CONTENT.equals(host) || PPDeepLinkUtils.DOWNLOAD.equals(host));
        if (!webLink && !editionLink) {
            return false;
        }
        // true is returned straight away, before this callback runs; the caller learns only that
        // the link was accepted.
        DocumentManager.sharedManager().loadDocuments(new Runnable() {
            @Override
            public void run() {
                if (webLink) {
                    PPDeepLinkUtils.loadDeepLink(uri);
                    return;
                }
                // An unknown or missing edition id falls back to the picker.
                Document doc = DocumentManager.sharedManager().documentWithUuid(uri.getQueryParameter(PPDeepLinkUtils.EDITION_ID_PARAM));
                if (doc == null) {
                    returnToDocumentPicker();
                    return;
                }
                // For both content and download links, an edition not yet downloaded is passed to
                // previewDocument before a screen is chosen.
                if (doc.state() == Document.NotDownloaded) {
                    PPDocumentUtils.previewDocument(doc);
                }
                if (PPDeepLinkUtils.CONTENT.equals(host)) {
                    URL url = URLUtils.URLWithString(uri.getQueryParameter(PPDeepLinkUtils.PAGE_URL_PARAM));
                    // The page address is turned into its cached address, which is what the reader
                    // compares against its pages. When URLWithString gives null, the reader opens
                    // at its first page.
                    openDocument(doc, url == null ? null : doc.cache().cacheURLForURL(url));
                } else {
                    // Download links end on the picker.
                    returnToDocumentPicker();
                }
            }
        });
        return true;
    }

    public void showSplashScreen() {
        show(SplashViewController.class, null);
    }

    public void returnToDocumentPicker() {
        returnToDocumentPicker(null);
    }

    /**
     * The completion is kept until the picker's onResume takes and clears it; a second call before
     * then replaces the first.
     */
    public void returnToDocumentPicker(RunnableWith<ViewController> completion) {
        pickerCompletion = completion;
        show(DocumentPickerViewController.class, null);
    }

    /**
     * Opens the reader at the page of the cached address, or at the first page.
     */
    public void openDocument(Document doc, URL url) {
        // The reader reads the current document from DocumentManager in its onCreate, so this must
        // be set before the activity is started.
        DocumentManager.sharedManager().setCurrentlyReadingDocument(doc);
        show(ReaderViewController.class, url == null ? null : url.toString());
    }

    private void show(Class<? extends ViewController> screen, String pageURL) {
        Intent intent = new Intent(Application.context(), screen);
        // NEW_TASK lets an activity start from the application context; CLEAR_TOP brings back an
        // existing instance of the screen and closes any screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every screen gets the extra, which is null when no page is given; only the reader reads
        // it.
        intent.putExtra(ReaderViewController.PageURLExtra, pageURL);
        Application.context().startActivity(intent);
    }
}
