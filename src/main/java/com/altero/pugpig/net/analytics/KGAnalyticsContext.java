/*
 * Supplies do-nothing defaults for every analytics event. All instances share one static context
 * dictionary, and each instance keeps its own screen name. Events that carry an edition write its
 * name and uuid into that dictionary. setPageViewInPageControl writes the page name, section and
 * type, and context() refreshes orientation and connectivity each time it is read. Because the
 * dictionary is shared and nothing clears it, values stay until overwritten, and every provider
 * sees what any one of them wrote.
 */
package com.altero.pugpig.net.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;

/**
 * The base of every analytics provider: it keeps the context that they all share (the edition
 * and page being read, orientation, connectivity) and this provider's current screen. Its own
 * events do nothing more; providers override those they send.
 */
public class KGAnalyticsContext implements KGAnalytics {

    /**
     * Keys of the shared context dictionary; each value is stored under its constant.
     */
    public static final String KGAnalyticsContextOrientation = "KGAnalyticsContextOrientation";
    public static final String KGAnalyticsContextPageType = "KGAnalyticsContextPageType";
    public static final String KGAnalyticsContextPageName = "KGAnalyticsContextPageName";
    public static final String KGAnalyticsContextSection = "KGAnalyticsContextSection";
    public static final String KGAnalyticsContextEditionName = "KGAnalyticsContextEditionName";
    public static final String KGAnalyticsContextEditionUuid = "KGAnalyticsContextEditionUuid";
    public static final String KGAnalyticsContextConnectivity = "KGAnalyticsContextConnectivity";
    public static final String KGAnalyticsContextVersion = "KGAnalyticsContextVersion";
    /**
     * A page's type, "article" or "ad_package", is its category term of this scheme.
     */
    public static final String PageTypeScheme = "http://schema.pugpig.com/page_type";

    /**
     * Static, so every provider instance reads and writes the same values.
     */
    private static final Dictionary sharedContext = new Dictionary();

    /**
     * No event in this class reads this flag.
     */
    private boolean enabled = true;
    /**
     * Empty rather than null, because setScreen maps null to "".
     */
    private String currentScreen = "";

    @Override
    public Object init() {
        // Both init forms return this unchanged, so they can be chained after new.
        return this;
    }

    @Override
    public Object init(Dictionary options) {
        // Options are ignored at this level.
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The shared context, with the orientation and connectivity of this moment.
     */
    public Dictionary context() {
        Context app = Application.context();
        // Any orientation other than landscape, undefined included, reports portrait.
        boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        sharedContext.setObject(landscape ? "landscape" : "portrait", KGAnalyticsContextOrientation);
        // Null when there is no active network, which reports offline.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Three outcomes: no connected network gives offline, Wi-Fi gives wifi, and any other
        // connected type gives mobile.
        String connectivity = network == null || !network.isConnected() ? "offline" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        sharedContext.setObject(connectivity, KGAnalyticsContextConnectivity);
        // Returns the shared object itself, so a caller's writes reach every provider.
        return sharedContext;
    }

    public String currentScreen() {
        return currentScreen;
    }

    private void setEdition(Document document) {
        // A null document leaves the previous edition in place rather than clearing it.
        if (document != null) {
            sharedContext.setObject(document.name(), KGAnalyticsContextEditionName);
            sharedContext.setObject(document.uuid(), KGAnalyticsContextEditionUuid);
        }
    }

    /**
     * The app name and feed name are not kept at this level; only the version below is stored.
     */
    @Override
    public void setAppName(String appName) { }

    @Override
    public void setVersion(String version) {
        sharedContext.setObject(version, KGAnalyticsContextVersion);
    }

    @Override
    public void setFeedName(String feedName) { }

    @Override
    public void setScreen(String screenName) {
        // For example, setScreen(null) leaves currentScreen as "", so readers need no null check.
        currentScreen = screenName == null ? "" : screenName;
    }

    @Override
    public void setScreen(String screenName, Document document) {
        setScreen(screenName);
        // A null document keeps the last edition while the screen still changes.
        setEdition(document);
    }

    @Override
    public void setScreen(String screenName, Scrapbook scrapbook) {
        // The scrapbook adds nothing to the context here.
        setScreen(screenName);
    }

    /**
     * Takes the page name, section and page type of the control's page from its data source.
     */
    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl) {
        // A plain DocumentDataSource has no titles or properties, so it leaves the page values as
        // they were.
        DocumentDataSource dataSource = pageControl.dataSource();
        if (dataSource instanceof DocumentExtendedDataSource) {
            DocumentExtendedDataSource ds = (DocumentExtendedDataSource) dataSource;
            int page = pageControl.pageNumber();
            // The page number comes from the control and indexes the same 0-based pages as its
            // data source.
            ArrayList<String> pageTypes = ds.propertiesForPageNumber(page, PageTypeScheme);
            sharedContext.setObject(ds.titleForPageNumber(page), KGAnalyticsContextPageName);
            // Stores the section as the data source gives it; KGFilteredDataSource gives null for
            // a page without a section term.
            sharedContext.setObject(ds.sectionForPageNumber(page), KGAnalyticsContextSection);
            // A page without a page_type category counts as article; when it has several, the
            // first wins.
            sharedContext.setObject(pageTypes.isEmpty() ? "article" : pageTypes.get(0), KGAnalyticsContextPageType);
        }
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl, Document document) {
        // The edition is recorded first, then the page values of the current page.
        setEdition(document);
        setPageViewInPageControl(pageControl);
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapbook) {
        setPageViewInPageControl(pageControl);
    }

    public void trackExternalLinkOpened(String urlString) { }

    public void trackPreviewOpen(Document document) {
        // Only records the edition, as PPDocumentUtils does when a preview download starts.
        setEdition(document);
    }

    /**
     * From here to trackSoundPlayerOpened, events send nothing and leave the context unchanged.
     */
    @Override
    public void trackNavigatorItemClicked() { }

    @Override
    public void trackNavigatorHidden(boolean hidden) { }

    @Override
    public void trackTableOfContentsItemClicked() { }

    @Override
    public void trackTableOfContentsHidden(boolean hidden) { }

    @Override
    public void trackSearchOpened() { }

    @Override
    public void trackSearchPerformed(SearchControl searchControl) { }

    @Override
    public void trackPromoClicked(String promoId) { }

    @Override
    public void trackWishlistAdd(String productId) { }

    @Override
    public void trackWishlistRemove(String productId) { }

    @Override
    public void trackWishlistClear(String productId) { }

    @Override
    public void trackWishlistShare(String productId) { }

    @Override
    public void trackFilterClicked(String filter) { }

    @Override
    public void trackProductShared(String productId) { }

    @Override
    public void trackProductShopped(String productId) { }

    @Override
    public void trackProductTapped(String productId) { }

    @Override
    public void trackShareOpened() { }

    @Override
    public void trackShare(PagedDocControl pageControl, String activityType, boolean success) { }

    @Override
    public void trackAddToScrapbook(Scrapbook balloonScrapbook) { }

    @Override
    public void trackRemoveFromScrapbook(Scrapbook balloonScrapbook) { }

    @Override
    public void trackTextResize(String resizeMode) { }

    @Override
    public void trackFullScreenImage(String caption) { }

    @Override
    public void trackCustomHTMLInteraction(String caption) { }

    @Override
    public void trackSoundStarted(String caption) { }

    @Override
    public void trackSoundStopped(String caption) { }

    @Override
    public void trackSoundPlayerOpened() { }

    /**
     * The options are ignored here.
     */
    @Override
    public void setCustomUserProperties(Dictionary options) { }

    /**
     * Like the other edition events below, this only records the document's name and uuid, so an
     * override that calls super keeps the context current.
     */
    @Override
    public void trackBuyAction(Document document) {
        setEdition(document);
    }

    @Override
    public void trackPreviewAction(Document document) {
        setEdition(document);
    }

    @Override
    public void trackUpdateAction(Document document) {
        setEdition(document);
    }

    @Override
    public void trackDownloadAction(Document document) {
        setEdition(document);
    }

    @Override
    public void trackArchive(Document document) {
        setEdition(document);
    }

    @Override
    public void trackRefreshAction(Document document) {
        setEdition(document);
    }

    /**
     * Neither purchase event stores its product, price or transaction.
     */
    @Override
    public void trackSingleIssuePurchase(String productIdentifier, String currency, double price, String transactionId, String storeProvider) { }

    @Override
    public void trackSubscriptionPurchase(String productIdentifier, String currency, double price, String transactionId, String storeProvider) { }

    @Override
    public void trackSubscriptionAction() { }

    @Override
    public void trackSubscriptionChosen(String productIds) { }

    /**
     * Login, logout and data-capture events do nothing at this level.
     */
    @Override
    public void trackLogin() { }

    @Override
    public void trackLogout() { }

    @Override
    public void trackLoginFailedWithError(AuthError error) { }

    @Override
    public void trackUserDataCapture() { }

    @Override
    public void trackUserDataCaptureFailedWithError(Exception e) { }

    @Override
    public void trackUserDataCaptureSkipped() { }

    /**
     * ViewController calls these on every resume and pause; here they do nothing.
     */
    @Override
    public void trackViewWillAppear(ViewController viewController) { }

    @Override
    public void trackViewWillDisappear(ViewController viewController) { }

    @Override
    public void trackDocumentOpen(Document document) {
        setEdition(document);
    }

    @Override
    public void trackDownloadStart(Document document) {
        setEdition(document);
    }

    @Override
    public void trackDownloadEnd(Document document) {
        setEdition(document);
    }

    @Override
    public void trackDownloadFailed(Document document) {
        setEdition(document);
    }

    /**
     * Only the edition is recorded; the error text is dropped.
     */
    @Override
    public void trackDownloadError(Document document, String string) {
        setEdition(document);
    }

    /**
     * The auto-download events record the edition like the manual ones do.
     */
    @Override
    public void trackAutoDownloadStart(Document document) {
        setEdition(document);
    }

    @Override
    public void trackAutoDownloadEnd(Document document) {
        setEdition(document);
    }

    @Override
    public void trackAutoDownloadFailed(Document document) {
        setEdition(document);
    }

    /**
     * The lifecycle and first-run events send nothing here.
     */
    @Override
    public void trackApplicationDidEnterBackground() { }

    @Override
    public void trackApplicationWillEnterForeground() { }

    @Override
    public void trackFirstRun() { }

    /**
     * The event name and string list are ignored at this level.
     */
    @Override
    public void trackCurrentScreenEvent(String eventName, ArrayList<String> string) { }

    @Override
    public void trackBackgroundEvent(String eventName, ArrayList<String> string) { }

    @Override
    public void trackBackgroundEvent(String eventName, Document document, ArrayList<String> string) {
        // Only the edition is kept; the event name and values are dropped.
        setEdition(document);
    }

    @Override
    public void trackBackgroundDownloadDeferred() { }

    @Override
    public void trackBackgroundPushReceived() { }

    @Override
    public void trackCurrentScreenEvent(String screen, String eventName, ArrayList<String> string) { }

    /**
     * Does nothing; the feed address is not stored.
     */
    @Override
    public void trackOPDSFeedChecked(String urlString) { }
}
