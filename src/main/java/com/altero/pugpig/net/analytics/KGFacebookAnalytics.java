/*
 * Reports app events to Facebook App Events. init configures the SDK with the application id from
 * its params, checks for a deferred app link to hand to the app delegate as a deep link, creates
 * the logger and subscribes to app activation changes. Every tracking method then builds a Bundle
 * of fb_ parameters and logs through that one logger, so init must run before any of them.
 */
package com.altero.pugpig.net.analytics;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;

import java.math.BigDecimal;
import java.util.Currency;

public class KGFacebookAnalytics extends KGAnalyticsContext {

	private AppEventsLogger logger;

	@Override
	public Object init(Dictionary params) {
		// The entry under "Application Id" must be a String, or the cast throws
		// ClassCastException.
		String applicationId = (String) params.objectForKey("Application Id");
		FacebookSdk.sdkInitialize(Application.context());
		FacebookSdk.setApplicationId(applicationId);

		// The fetch completes asynchronously, and the handler acts only when a deferred link
		// exists; the app delegate must be an AppDelegate for the cast to succeed.
		AppLinkData.fetchDeferredAppLinkData(Application.context(),
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if (appLinkData != null) {
							AppDelegate delegate = (AppDelegate) Application.delegate();
							delegate.handleDeepLink(appLinkData.getTargetUri());
						}
					}
				});

		logger = AppEventsLogger.newLogger(Application.context());

		addObservers();
		return super.init();
	}

	private void addObservers() {
		// Handlers are passed by method name, pairing activation with activateApp and resignation
		// with deactivateApp.
		NotificationCenter.addObserver(this, "didBecomeActive", Application.DidBecomeActiveNotification, null);
		NotificationCenter.addObserver(this, "willResignActive", Application.WillResignActiveNotification, null);
	}

	private void didBecomeActive() {
		AppEventsLogger.activateApp(Application.context());
	}

	private void willResignActive() {
		AppEventsLogger.deactivateApp(Application.context());
	}

	@Override
	public void trackSubscriptionPurchase(String productIdentifier, String currency, double price, String transactionIdentifier, String storeProvider) {
		String type = "subscriptionpurchase";

		Bundle eventParameters = new Bundle();
		eventParameters.putString("fb_content_id", productIdentifier);
		eventParameters.putString("fb_description", type);
		// BigDecimal.valueOf goes through Double.toString, so a price of 4.99 is sent as exactly
		// 4.99; Currency.getInstance throws IllegalArgumentException for a code that is not ISO
		// 4217, such as anything other than forms like "GBP".
		logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), eventParameters);
	}

	@Override
	public void trackSingleIssuePurchase(String productIdentifier, String currency, double price, String transactionIdentifier, String storeProvider) {
		// A purchase made while the current screen name contains "PageView" is tagged
		// "purchasesample"; any other screen gives "purchase".
		String type = currentScreen().contains("PageView") ? "purchasesample" : "purchase";

		Bundle eventParameters = new Bundle();
		eventParameters.putString("fb_content_id", productIdentifier);
		eventParameters.putString("fb_description", type);
		logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), eventParameters);
	}

	@Override
	public void trackSubscriptionAction() {
		logger.logEvent("subscriptionaction");
	}

	@Override
	public void trackSubscriptionChosen(String subscriptionIdentifier) {
		Bundle eventParameters = new Bundle();
		eventParameters.putString("fb_content_id", subscriptionIdentifier);
		logger.logEvent("subscriptionchosen", eventParameters);
	}

	@Override
	public void trackLogin() {
		logger.logEvent("login");
	}

	@Override
	public void trackLoginFailedWithError(AuthError authError) {
		String errorDescription = "";
		// Only these five codes get a name; any other code, such as -3, is logged with the
		// description still at its initial value.
		switch (authError.code()) {
			case -1:
				errorDescription = "KGAuthErrorUnknown";
				break;
			case -2:
				errorDescription = "KGAuthErrorNetworkFailure";
				break;
			case -9:
				errorDescription = "KGAuthErrorNoInternetConnection";
				break;
			case -4:
				errorDescription = "KGAuthErrorSubscriptionExpired";
				break;
			case -7:
				errorDescription = "KGAuthErrorSignIn";
				break;
		}

		Bundle eventParameters = new Bundle();
		eventParameters.putString("fb_description", errorDescription);
		logger.logEvent("loginfailed", eventParameters);
	}

	@Override
	public void trackLogout() {
		logger.logEvent("logout");
	}

	@Override
	public void trackPreviewAction(Document document) {
		// This shares its event name with trackSubscriptionAction, and the document uuid in
		// fb_content_id is what separates a preview from a plain subscription action.
		String type = "subscriptionaction";

		Bundle eventParameters = new Bundle();
		eventParameters.putString("fb_content_id", document.uuid());

		logger.logEvent(type, eventParameters);
	}
}
