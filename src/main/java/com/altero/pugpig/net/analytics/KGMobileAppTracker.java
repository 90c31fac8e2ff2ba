/*
 * Sends app analytics events to the Tune SDK as well as to whatever the parent context records.
 * init sets up Tune only when both keys in params are non-empty. It also starts a background
 * thread that attaches the advertising id, or the Android id if that lookup fails. Each track
 * override calls super first, then builds an event through trackTuneEvent. trackTuneEvent splits a
 * "name:currency" string for purchase events and copies up to five attribute strings.
 */
package com.altero.pugpig.net.analytics;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KGMobileAppTracker extends KGAnalyticsContext {

	/**
	 * Maps numeric AuthError codes to the names sent as the single item of a loginfailed event.
	 */
	private enum ErrorType {

		KGAuthErrorUnknown(-1),
		KGAuthErrorNetworkFailure(-2),
		KGAuthErrorSubscriptionExpired(-4),
		KGAuthErrorSignIn(-7),
		KGAuthErrorNoInternetConnection(-9);

		private final int errorId;

		private ErrorType(int errorId) {
			this.errorId = errorId;
		}

		public int getErrorId() {
			return this.errorId;
		}

		/**
		 * Linear search over the constants; any code not listed, such as -3, falls back to
		 * KGAuthErrorUnknown, so the result is always one of the five names.
		 */
		protected static ErrorType getErrorType(int id) {
			for (ErrorType type : ErrorType.values()) {
				if (type.getErrorId() == id) {
					return type;
				}
			}
			return KGAuthErrorUnknown;
		}
	}

	@Override
	public Object init(Dictionary params) {
		String advertisersId = (String) params.objectForKey("MAT Advertiser ID");
		String conversionKey = (String) params.objectForKey("MAT Conversion Key");

		Object obj = null;
		// If either key is null or empty, Tune is not initialised, super.init is skipped and init
		// returns null.
		if (advertisersId != null && !advertisersId.equals("") && conversionKey != null && !conversionKey.equals("")) {
			Tune.init(Application.context(), advertisersId, conversionKey);
			// Tune debug output follows the app's development-mode flag.
			Tune.getInstance().setDebugMode(PPConfig.isDevelopmentMode());

			// AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
			// thread, so the lookup runs on its own thread; any failure, such as missing Play
			// services, falls back to ANDROID_ID.
			Thread collectAdId = new Thread(new Runnable() {
				@Override
				public void run() {
					final ContentResolver contentResolver = Application.context().getContentResolver();
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.context());
						Tune.getInstance().setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					} catch (Exception e) {
						Tune.getInstance().setAndroidId(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
					}
				}
			});
			collectAdId.start();

			// The thread runs concurrently, so events measured right after init may go out before
			// the advertising id is set.
			obj = super.init();
		}

		return obj;
	}

	@Override
	public void trackViewWillAppear(ViewController controller) {
		super.trackViewWillAppear(controller);
		// Casts the controller to Activity, so every ViewController passed here must be an
		// Activity or a ClassCastException is thrown.
		Tune.getInstance().setReferralSources((Activity)controller);
		Tune.getInstance().measureSession();
	}

	@Override
	public void trackPreviewOpen(Document doc) {
		super.trackPreviewOpen(doc);
		trackTuneEvent("previewaction", Arrays.asList(new TuneEventItem(doc.uuid())), new ArrayList<String>());
	}

	@Override
	public void trackSingleIssuePurchase(String product_id, String currency, double cost, String trans_id, String provider) {
		super.trackSingleIssuePurchase(product_id, currency, cost, trans_id, provider);
		// A screen name containing "PageView" marks a purchase made from a sample page. The
		// currency is appended after a colon for trackTuneEvent to split: for example,
		// "purchasesample:GBP". The current screen becomes attribute 1.
		trackTuneEvent((this.currentScreen().contains("PageView") ? "purchasesample" : "purchase") + ":" + currency,
				Arrays.asList(new TuneEventItem(product_id).withUnitPrice(cost).withQuantity(1)),
				Arrays.asList(this.currentScreen()));
	}

	@Override
	public void trackSubscriptionPurchase(String product_id, String currency, double cost, String trans_id, String provider) {
		super.trackSubscriptionPurchase(product_id, currency, cost, trans_id, provider);
		trackTuneEvent("subscriptionpurchase:" + currency,
				Arrays.asList(new TuneEventItem(product_id).withUnitPrice(cost).withQuantity(1)),
				new ArrayList<String>());
	}

	@Override
	public void trackSubscriptionAction() {
		super.trackSubscriptionAction();
		trackTuneEvent("subscriptionaction", new ArrayList<TuneEventItem>(), new ArrayList<String>());
	}

	@Override
	public void trackSubscriptionChosen(String product_id) {
		super.trackSubscriptionChosen(product_id);
		trackTuneEvent("subscriptionchosen", Arrays.asList(new TuneEventItem(product_id)), new ArrayList<String>());
	}

	@Override
	public void trackLogin() {
		super.trackLogin();
		trackTuneEvent("login", new ArrayList<TuneEventItem>(), new ArrayList<String>());
	}

	@Override
	public void trackLoginFailedWithError(AuthError error) {
		super.trackLoginFailedWithError(error);
		// The code is turned into a name; for example, code -7 sends the item "KGAuthErrorSignIn"
		// and code -3 sends "KGAuthErrorUnknown".
		trackTuneEvent("loginfailed", Arrays.asList(new TuneEventItem(ErrorType.getErrorType(error.code()).name())), new ArrayList<String>());
	}

	@Override
	public void trackLogout() {
		super.trackLogout();
		trackTuneEvent("logout", new ArrayList<TuneEventItem>(), new ArrayList<String>());
	}

	/**
	 * Always returns true; the caller's name, items and attributes are turned into one measured
	 * event.
	 */
	private boolean trackTuneEvent(String eventName, List<TuneEventItem> eventItemList, List<String> eventAttributes) {
		String currency = "";
		// Any name containing "purchase" must carry ":currency", or index [1] throws. For example,
		// "subscriptionpurchase:USD" gives the event "subscriptionpurchase" with currency "USD".
		if (eventName.contains("purchase")) {
			currency = eventName.split(":")[1];
			eventName = eventName.split(":")[0];

		}
		TuneEvent matEvent = new TuneEvent(eventName);
		// Non-purchase events keep the empty currency and get no currency code.
		if (!currency.isEmpty()) {
			matEvent.withCurrencyCode(currency);
		}
		if (!eventItemList.isEmpty()) {
			matEvent.withEventItems(eventItemList);
		}
		// Attributes are copied in order until the list runs out. With a list of one screen name,
		// attribute1 is set, get(1) throws, and the catch ends the copying.
		try {
			matEvent.withAttribute1(eventAttributes.get(0));
			matEvent.withAttribute2(eventAttributes.get(1));
			matEvent.withAttribute3(eventAttributes.get(2));
			matEvent.withAttribute4(eventAttributes.get(3));
			matEvent.withAttribute5(eventAttributes.get(4));
		} catch (IndexOutOfBoundsException e) {
			// Fewer than five attributes supplied; stop at the last one
		}

		// The event is sent even when it has no items or attributes.
		Tune.getInstance().measureEvent(matEvent);
		return true;
	}
}
