/*
 * Forwards the app's screen, page, share, media, store, download and voucher callbacks to the
 * Adobe Mobile Analytics SDK. Each override first calls the superclass, then builds a string-keyed
 * map and sends it with Analytics.trackState for screens and pages or Analytics.trackAction for
 * events. Most values are read from the shared analytics context through safeContextVar, so they
 * reflect whatever is stored there at the moment of the call. setPageViewInPageControl writes the
 * page key and advert id into that context, and later share, media and link events read them back.
 * The prevScreen field carries state between trackScreen calls so that tablet account and settings
 * sequences are reported once.
 */
package com.altero.pugpig.net.analytics;

import com.adobe.mobile.Analytics;
import com.economist.worldin.R;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.PPStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EWIAdobeMobile extends AdobeMobileAnalytics {

	/**
	 * Context keys that this class only reads, through safeContextVar; their values come from
	 * whatever populates the context before each call.
	 */
	static final String KGAnalyticsContextOrientation = "KGAnalyticsContextOrientation";
	static final String KGAnalyticsContextPageType = "KGAnalyticsContextPageType";
	static final String KGAnalyticsContextPageName = "KGAnalyticsContextPageName";
	static final String KGAnalyticsContextSection = "KGAnalyticsContextSection";
	static final String KGAnalyticsContextEditionName = "KGAnalyticsContextEditionName";
	static final String KGAnalyticsContextEditionUuid = "KGAnalyticsContextEditionUuid";
	static final String KGAnalyticsContextConnectivity = "KGAnalyticsContextConnectivity";

	/**
	 * The two context keys this class writes itself, in setPageViewInPageControl; later page
	 * events read them back for pageNames and the advert id.
	 */
	static final String EWIAnalyticsContextPageKey = "EWIAnalyticsContextPageKey";
	static final String EWIAnalyticsContextAdvertId = "EWIAnalyticsContextAdvertId";

	/**
	 * Lower-cased name of the last remembered account or tablet settings screen. It starts empty,
	 * so on a tablet the first Unknown screen is tracked. After an account screen, Unknown screens
	 * stay untracked until a tablet Settings screen overwrites this value.
	 */
	String prevScreen = "";

	/**
	 * Reports only four kinds of screen name. "/Storefront" and "/Edition/Synopsis" must match
	 * exactly, while the account and settings prefixes are matched case-insensitively. Any other
	 * name, or null, sends nothing.
	 */
	protected void trackScreen(String screenName) {
		// Read on every call because the account and settings branches apply tablet-only rules.
		boolean isTablet = Application.context().getResources().getBoolean(R.bool.is_tablet);

		if (screenName != null) {
			if (screenName.equals("/Storefront")) {
							// Library loaded
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("&&events", "event5,event66");
				data.put("pageNames", "worldin/storefront");
				data.put("Template", "library");
				data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
				data.put("Eventtype", "library loads");
				data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

				// Tracked as a state under the raw screen name, not under the pageNames value.
				Analytics.trackState(screenName, data);
			}
			else if (screenName.equals("/Edition/Synopsis")) {
							// Select Issue on Storefront
				HashMap<String, Object> data = editionDataForEvent("event8,scView", "worldin/storefront", "select issue", "select issue");
				// Sent as an action carrying edition fields rather than as a screen state.
				Analytics.trackAction("event8", data);
			}
			else if (screenName.toLowerCase().startsWith("/account")) {
							// Account	(or Redeem Voucher on tablets)
				String events = "event5,event6";
				// Turns the path into words. For example "/Account/Login" lowers to
				// "/account/login", the slashes become spaces, and trimming gives "account login",
				// so Eventtype is "account login loads".
				String eventName = screenName.toLowerCase().replace("/", " ").trim();
				String templateName = "other";
				if (screenName.toLowerCase().endsWith("/restorepurchases")) {
					eventName = "account restore purchases";
				}
				else if (screenName.toLowerCase().endsWith("/redeem voucher") || isTablet) {
					if (isTablet) screenName = "/Account/Redeem voucher";

					eventName = "account redeem printed voucher";
					events = "event5,event6,event16";
					templateName = "redeem voucher";

					// remembered so that a following Unknown screen isn't tracked a second time
					prevScreen = screenName.toLowerCase();
				}

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("&&events", events);
				// No separator is added because the lower-cased path already starts with a slash.
				data.put("pageNames", String.format("worldin%s", screenName.toLowerCase()));
				data.put("Template", templateName);
				data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
				data.put("Eventtype", String.format("%s loads", eventName));
				data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

				Analytics.trackState(screenName, data);
			}
			else if ((screenName.toLowerCase().startsWith("/settings") || ((isTablet) && (screenName.toLowerCase().startsWith("/unknown")))) &&
					(screenName.toLowerCase().startsWith("/settings") || !prevScreen.startsWith("/account"))) { // on tablets, an Unknown screen following Account is not tracked again
							// Settings
				if ((isTablet) && (screenName.toLowerCase().startsWith("/settings"))) {
					// On a tablet a Settings screen is only remembered, not tracked. This also
					// clears any account name from prevScreen, so the Unknown screen that follows
					// passes the check above and is reported as Settings.
					prevScreen = screenName.toLowerCase();
				}
				else {
					// The replacement is case-sensitive, so only the exact text "Unknown" is
					// renamed. For example "/Unknown" becomes "/Settings", giving pageNames
					// "worldin/settings" and Eventtype "settings load".
					if (isTablet) screenName = screenName.replace("Unknown", "Settings");

					String eventName = screenName.toLowerCase().replace("/", " ").trim();

					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("&&events", "event5,event6");
					data.put("pageNames", String.format("worldin%s", screenName.toLowerCase()));
					data.put("Template", "other");
					data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
					data.put("Eventtype", String.format("%s load", eventName));
					data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

					Analytics.trackState(screenName, data);
				}
			}
		}
	}

	@Override
	public void setScreen(String screenName) {
		// The superclass runs before trackScreen, so any context values it stores are visible when
		// the Adobe data is built.
		super.setScreen(screenName);

		trackScreen(screenName);
	}

	@Override
	public void setScreen(String screenName, Document doc) {
		// The document is passed only to the superclass; trackScreen uses the name alone.
		super.setScreen(screenName, doc);

		trackScreen(screenName);
	}

	@Override
	public void setScreen(String screenName, Scrapbook scrapbook) {
		// The scrapbook is passed only to the superclass; trackScreen uses the name alone.
		super.setScreen(screenName, scrapbook);

		trackScreen(screenName);
	}

	/**
	 * Builds the page key. Article pages get "worldin/article/" plus the context page name with
	 * its spaces removed, so "Big Story" gives "worldin/article/BigStory". Ad pages get "worldin/"
	 * plus the page's unique id or URL file name.
	 */
	protected String EWINameForPage(PagedDocControl pageControl, Document doc) {
		String pageKey = "";

		DocumentDataSource d = pageControl.dataSource();
		// Only an extended data source can supply per-page ids and URLs; with any other source the
		// key stays empty.
		if (!(d instanceof DocumentExtendedDataSource)){
			// no extended data source: empty page key
		}
		else {
			DocumentExtendedDataSource ds = (DocumentExtendedDataSource) d;
			int page = pageControl.pageNumber();
			// The page type is read from the context, so it is the value present after the
			// superclass call in setPageViewInPageControl.
			boolean isAdvert = safeContextVar(KGAnalyticsContextPageType).equals("ad_package");

			StringBuilder pageName = new StringBuilder("worldin/");
			
			if (!isAdvert) {
				pageName.append("article/");
				pageName.append(safeContextVar(KGAnalyticsContextPageName).replace(" ", ""));
			}
			else {
								// use the page's unique id, or else the file name from the last part of its URL
				String pageID = ds.uniqueIdForPageNumber(page);
				// An empty id counts as missing. For example, a URL path "/a/b/ad1.html" yields
				// "ad1.html", giving "worldin/ad1.html".
				if ((pageID == null) || (pageID.length() == 0)) {
					pageID = ds.urlForPageNumber(page).getPath();
					int lastPathIdx = pageID.lastIndexOf("/");
					// With no slash in the path, the whole path is used.
					if (lastPathIdx != -1) pageID = pageID.substring(lastPathIdx + 1);
				}
				pageName.append(pageID);
			}

			pageKey = pageName.toString();
		}

		return pageKey;
	}
	
	@Override
	public void setPageViewInPageControl(PagedDocControl pageControl, Document doc) {
		super.setPageViewInPageControl(pageControl, doc);

		String pageKey = EWINameForPage(pageControl, doc);
		// Arguments are value then key. The stored key lets later share, video, audio and link
		// events report this page through pageDataForEvent.
		context().setObject(pageKey, EWIAnalyticsContextPageKey);

		String advertId = null;
		DocumentDataSource ds = pageControl.dataSource();
		if (ds instanceof DocumentExtendedDataSource) {
			DocumentExtendedDataSource eds = (DocumentExtendedDataSource) ds;
			// Only the first ad_info property is kept.
			ArrayList<String> advertIds = eds.propertiesForPageNumber(pageControl.pageNumber(), "http://schema.pugpig.com/il/ad_info");
			if ((advertIds != null) && (advertIds.size() > 0)) {
				advertId = advertIds.get(0);
			}
		}
		// With no ad_info property, or a non-extended source, the id is removed so that a previous
		// page's advert id is not reported for this page.
		if (advertId == null) {
			context().removeObjectForKey(EWIAnalyticsContextAdvertId);
		}
		else {
			context().setObject(advertId, EWIAnalyticsContextAdvertId);
		}

		pageKey = safeContextVar(EWIAnalyticsContextPageKey);
		boolean isAdvert = safeContextVar(KGAnalyticsContextPageType).equals("ad_package");
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Ad pages get an extra event, a fixed pageNames of "worldin/adload" and ad-specific
		// template and Eventtype. The computed page key is still the trackState name.
		data.put("&&events", (isAdvert ? "event5,event6,event66" : "event5,event66"));
		data.put("pageNames", (isAdvert ? "worldin/adload" : pageKey));
		data.put("Template", (isAdvert ? "ad_package" : "article"));
		data.put("issue", safeContextVar(KGAnalyticsContextEditionName));
		data.put("Edition", editionType());

		data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
		data.put("Eventtype", (isAdvert ? "ad_loads" : "article loads"));

		data.put("articlesection", safeContextVar(KGAnalyticsContextSection));
		data.put("articletitle", safeContextVar(KGAnalyticsContextPageName));
		data.put("editionname", safeContextVar(KGAnalyticsContextEditionName));
		data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));
		if (isAdvert) {
			// Only ad pages carry the advert id; article page views omit the field entirely.
			data.put("adInfo", safeContextVar(EWIAnalyticsContextAdvertId));
		}
		Analytics.trackState(pageKey, data);
	}

	@Override
	public void trackShareOpened() {
		super.trackShareOpened();

		String eventName = "social share start";
		// Page fields come from the key stored by the last page view, so a share is attributed to
		// that page.
		HashMap<String, Object> data = pageDataForEvent("event47", "social share", eventName);

		Analytics.trackAction("event47", data);
	}

	@Override
	public void trackShare(PagedDocControl pageControl, String activityType, boolean success) {
		super.trackShare(pageControl, activityType, success);

		String eventName = "social share complete";
		HashMap<String, Object> data = pageDataForEvent("event48", "social share", eventName);

		// activityType is added as given, after the common page fields.
		data.put("sharetype", activityType);
		
		Analytics.trackAction("event48", data);
	}

	@Override
	public void trackCustomHTMLInteraction(String name) {
		super.trackCustomHTMLInteraction(name);

		String eventName = "video play";
		// Every custom HTML interaction is reported as a video play, whatever its name.
		HashMap<String, Object> data = pageDataForEvent("event3", "video", eventName);

		Analytics.trackAction("event3", data);
	}

	@Override
	public void trackSoundStarted(String title) {
		super.trackSoundStarted(title);

		String eventName = "audio play";
		// Every started sound is reported as an audio play under event49, with the current page's
		// fields.
		HashMap<String, Object> data = pageDataForEvent("event49", "audio", eventName);

		Analytics.trackAction("event49", data);
	}

	@Override
	public void trackExternalLinkOpened(String urlString) {
		super.trackExternalLinkOpened(urlString);

		String eventName = "ad_click";
		// The template starts empty for ordinary pages. On ad pages the template, advert id and
		// pageNames are overwritten below.
		HashMap<String, Object> data = pageDataForEvent("event7", "", eventName);

		String pType = safeContextVar(KGAnalyticsContextPageType);
		boolean isAdvert = pType.equals("ad_package");
		if (isAdvert) {
			data.put("Template", pType);
			data.put("adinfo",  safeContextVar(EWIAnalyticsContextAdvertId));
			data.put("pageNames", "worldin/adclick");
		}

		Analytics.trackAction("event7", data);
	}

	@Override
	public void trackBuyAction(Document doc) {
		super.trackBuyAction(doc);

		String eventName = "select issue to buy";
		// The edition fields come from the context edition, not from the doc argument.
		HashMap<String, Object> data = editionDataForEvent("event9,scCheckout", "worldin/storefront", "select issue", eventName);

		Analytics.trackAction("event9", data);
	}

	@Override
	public void trackSingleIssuePurchase(String productIdentifier, String currency,
			double price, String transactionId, String storeProvider) {
		super.trackSingleIssuePurchase(productIdentifier, currency, price, transactionId, storeProvider);

		String eventName = "select issue to buy complete";

		// The call fills pageNames, template and a products entry holding only the uuid; the lines
		// below add purchase fields and replace that entry.
		HashMap<String, Object> data = editionDataForEvent("event1,purchase", "worldin/storefront", "select issue", eventName);
		data.put("issuepurchased", safeContextVar(KGAnalyticsContextEditionUuid));
		data.put("price", price);
		// A null currency is sent as an empty string. The price is sent as a Double, not as text.
		data.put("currency", ((currency == null) ? "" : currency));
		// Replaces the products value from editionDataForEvent. It uses the same semicolon layout,
		// with the edition uuid, a quantity of 1 and the price filled in.
		data.put("&&products", PPStringUtils.machineFormat("worldin;%s;%d;%f;;",  safeContextVar(KGAnalyticsContextEditionUuid), 1, price));

		Analytics.trackAction("event1", data);
	}

	@Override
	public void trackPreviewAction(Document doc) {
		super.trackPreviewAction(doc);

		String eventName = "select issue to preview";
		HashMap<String, Object> data = editionDataForEvent("event10", "worldin/storefront", "select issue", eventName);

		Analytics.trackAction("event10", data);
	}

	@Override
	public void trackDownloadStart(Document doc) {
		super.trackDownloadStart(doc);

		String eventName = "download issue start";
		// The start, end and failure download events differ only in event number and Eventtype;
		// all use the download issue template.
		HashMap<String, Object> data = editionDataForEvent("event67", "worldin/storefront", "download issue", eventName);

		Analytics.trackAction("event67", data);
	}

	@Override
	public void trackDownloadEnd(Document doc) {
		super.trackDownloadEnd(doc);

		String eventName = "download issue complete";
		HashMap<String, Object> data = editionDataForEvent("event68", "worldin/storefront", "download issue", eventName);

		Analytics.trackAction("event68", data);
	}

	@Override
	public void trackDownloadFailed(Document doc) {
		super.trackDownloadFailed(doc);

		String eventName = "download issue failed";
		HashMap<String, Object> data = editionDataForEvent("event69", "worldin/storefront", "download issue", eventName);

		Analytics.trackAction("event69", data);
	}

	@Override
	public void trackLogin() {
		super.trackLogin();

		String eventName = "redeem voucher complete";
		HashMap<String, Object> data = new HashMap<String, Object>();

		// Built by hand rather than through editionDataForEvent, so no edition, issue or products
		// fields are sent.
		data.put("&&events", "event4");
		data.put("pageNames", "worldin/account/redeemprintedvoucher");
		data.put("Eventtype", eventName);
		data.put("Template", "redeem voucher");
		data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
		data.put("voucherRedeemed", "voucher Redeemed");
		data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

		Analytics.trackAction("event4", data);
	}

	@Override
	public void trackLoginFailedWithError(AuthError error) {
		super.trackLoginFailedWithError(error);

		String eventName = "redeem voucher failed";
		HashMap<String, Object> data = new HashMap<String, Object>();

		// Same fields as trackLogin except the event number and Eventtype; voucherRedeemed carries
		// the same text on failure.
		data.put("&&events", "event21");
		data.put("pageNames", "worldin/account/redeemprintedvoucher");
		data.put("Eventtype", eventName);
		data.put("Template", "redeem voucher");
		data.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
		data.put("voucherRedeemed", "voucher Redeemed");
		data.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

		Analytics.trackAction("event21", data);
	}

	protected String safeContextVar(String key) {
		// Every context read goes through here. A missing key gives "", so callers can call equals
		// and put without null checks. A stored value that is not a String throws
		// ClassCastException at this cast.
		String var = (String) context().objectForKey(key);
		if (var == null) var = "";
		return var;
	}

	/**
	 * Returns "Sample" only for an installed edition that requires authorisation and is not
	 * purchased. Every other case, including editions not needing authorisation, not yet
	 * installed, or no edition in the context, is "Full".
	 */
	protected String editionType() {
		String type = "Full";

		// Each call looks the edition up again by its context uuid, so the result follows the
		// current context and the document's present state.
		Document contextDoc = DocumentManager.sharedManager().documentWithUuid(safeContextVar(KGAnalyticsContextEditionUuid));
		// state 5: the document is installed
		boolean isFree = ((contextDoc != null && (contextDoc.state() == 5) && contextDoc.requiresAuthorisation() && !contextDoc.isPurchased()));

		if (isFree) type = "Sample";

		return type;
	}

	/**
	 * Fields for events about the current page. pageNames is the key stored by the last
	 * setPageViewInPageControl, and the article section and title come from the context.
	 */
	protected HashMap<String, Object> pageDataForEvent(String event, String template, String eventType)
	{
		HashMap<String, Object> pageData = new HashMap<String, Object>();

		pageData.put("&&events", event);
		pageData.put("pageNames", safeContextVar(EWIAnalyticsContextPageKey));
		pageData.put("Template", template);
		pageData.put("issue", safeContextVar(KGAnalyticsContextEditionName));
		pageData.put("Edition", editionType());

		pageData.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
		pageData.put("Eventtype", eventType);

		pageData.put("articlesection", safeContextVar(KGAnalyticsContextSection));
		pageData.put("articletitle", safeContextVar(KGAnalyticsContextPageName));
		pageData.put("editionname", safeContextVar(KGAnalyticsContextEditionName));
		pageData.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));

		return pageData;
	}

	/**
	 * Fields for store and download events. The caller supplies pageNames and template.
	 */
	protected HashMap<String, Object> editionDataForEvent(String event, String page, String template, String eventType)
	{
		HashMap<String, Object> editionData = new HashMap<String, Object>();

		editionData.put("&&events", event);
		editionData.put("pageNames", page);
		editionData.put("Template", template);
		editionData.put("issue", safeContextVar(KGAnalyticsContextEditionName));
		editionData.put("Edition", editionType());

		editionData.put("Orientation", safeContextVar(KGAnalyticsContextOrientation));
		editionData.put("Eventtype", eventType);

		editionData.put("editionname", safeContextVar(KGAnalyticsContextEditionName));
		editionData.put("ConnectionType", safeContextVar(KGAnalyticsContextConnectivity));
		// The products entry names only the edition uuid with its other slots empty. For example,
		// uuid "abc" gives "worldin;abc;;;;".
		editionData.put("&&products", String.format("worldin;%s;;;;",  safeContextVar(KGAnalyticsContextEditionUuid)));

		return editionData;
	}
}
