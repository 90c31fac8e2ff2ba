/*
 * Grants content credentials while a subscription held through AmazonManager is active. It calls a
 * server endpoint with the user id, product sku, subscription sku and receipt token, then reads
 * credentials from the XML reply. Requests queue as identifier/handler pairs, and
 * processingRequests keeps only one validation in flight. Each response completes the head request
 * and every queued request for the same identifier, then moves to the next. Failures run the
 * handlers with an AuthError and post KGAuthChangeNotification.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AmazonSubscriptionAuthorisation implements Authorisation {

	private String endPoint;
	private String parentSubscriptionSku;

	/**
	 * True while a validation download is in flight; it stops a second one from starting.
	 */
	private boolean processingRequests;
	/**
	 * Flat list of pairs: each even index holds an identifier and the next index holds its
	 * AuthCompletionHandler. Pairs are always added and removed together, so the positions stay
	 * aligned. The same identifier may appear more than once.
	 */
	private ArrayList pendingCredentialsRequests = new ArrayList();

	AmazonManager manager = AmazonManager.registerInstance();

	public AmazonSubscriptionAuthorisation(String url, String skuId, String deviceIdentity) {
		super();
		// Format template whose four %s are filled in validateAccess with the user id, product
		// sku, subscription sku and token, in that order.
		endPoint = url + "?user_id=%s&product_sku=%s&subs_sku=%s&token=%s";
		if (deviceIdentity != null && deviceIdentity.length() != 0) {
			endPoint = endPoint + "&uuid=" + URLEncoder.encode(deviceIdentity);
		}
		parentSubscriptionSku = skuId;
	}

	public String price(String subscriptionSku) {
		return manager.price(subscriptionSku);
	}

	/**
	 * Only the parent subscription sku counts, whichever child sku was bought.
	 */
	public boolean isSubscribed() {
		return manager.hasPurchased(parentSubscriptionSku);
	}

	public void subscribe(String subscriptionSku) {
		manager.subscribe(subscriptionSku, parentSubscriptionSku);
	}

	/* Authorisation */

	public boolean hasPurchasedProductIdentifier(String identifier) {
		// The identifier is ignored; every product is treated as purchased exactly when the
		// subscription is.
		return isSubscribed();
	}

	/**
	 * Fails fast without queuing and runs the handler synchronously: code -1 when not logged in,
	 * code -4 when not subscribed.
	 */
	public void requestCredentialsForProductIdentifier(String identifier, AuthCompletionHandler completion) {
		if (!manager.isLoggedIn()) {
			completion.run(identifier,null,null,null,new AuthError(-1));
		} else if (!isSubscribed()) {
			completion.run(identifier,null,null,null,new AuthError(-4));
		} else {
			pendingCredentialsRequests.add(identifier);
			pendingCredentialsRequests.add(completion);

			// Only starts the loop when idle; otherwise the in-flight response calls
			// processPendingCredentialRequests and picks this pair up.
			if (!processingRequests) {
				processPendingCredentialRequests();
			}
		}
	}

	public String key() {
		return null;
	}

	private void processPendingCredentialRequests() {
		if (pendingCredentialsRequests.size() > 0) {
			processingRequests = true;

			String identifier = (String)pendingCredentialsRequests.get(0);

			// Checks the purchase again because the request may have waited in the queue. On
			// failure, code -4 makes sendFailedNotifications empty the whole queue.
			if (manager.hasPurchased(parentSubscriptionSku)) {
				validateAccess(identifier);			
			} else {
				sendFailedNotifications(-4, null, true);
				processingRequests = false;

				NotificationCenter.postNotification("KGAuthChangeNotification", this, AmazonManager.buildNotificationDictionary(Authorisation.ChangeType.error, identifier, null));
			}
		} else {
			// Clearing the flag on an empty queue lets the next request restart the loop.
			processingRequests = false;
		}
	}

	private void validateAccess(final String productIdentifier) {

		String subscriptionReceipt = manager.tokenForSku(parentSubscriptionSku);
		URL url = URLUtils.URLWithString(String.format(endPoint, URLEncoder.encode(manager.activeUserId()), URLEncoder.encode(productIdentifier), URLEncoder.encode(parentSubscriptionSku), URLEncoder.encode(subscriptionReceipt)));
		URLRequest req = new URLRequest(url);
		AsynchronousDownloader dloader = new AsynchronousDownloader();
		dloader.initWithRequest(req, new AsynchronousDownloadCompletionHandler() {
			public void run(URLResponse response, byte[] data, Exception error) {
				boolean success = false;
				// The code starts at -2, which stays when no data arrived or the download reported
				// an error. It becomes -1 once a body is parsed, -3 for status PurchaseCancelled
				// and -4 for SubscriptionExpired.
				int errorCode = -2;
				String errorMessage = null;

				if (data != null && error == null) {
					errorCode = -1;

					XMLDOMParser xmlParser = (XMLDOMParser)new XMLDOMParser().initWithData(data);

					// A top-level error element is checked first, then one nested under
					// credentials; the message is read only from the nested one.
					String errorStatus = xmlParser.stringFromQuery("/error/@status");
					if (errorStatus == null) {
						errorStatus = xmlParser.stringFromQuery("/credentials/error/@status");
					}

					errorMessage = xmlParser.stringFromQuery("/credentials/error/@message");
					if (errorStatus != null && errorStatus.length() > 0) {
						if (errorStatus.equalsIgnoreCase("PurchaseCancelled")) {
							errorCode = -3;
						} else if (errorStatus.equalsIgnoreCase("SubscriptionExpired")) {
							errorCode = -4;
						}
					}

					String userID = xmlParser.stringFromQuery("/credentials/userid");
					String password = xmlParser.stringFromQuery("/credentials/password");
					Dictionary customParams = xmlParser.dictionaryFromQuery("/credentials/header", "@name");
					// Because && binds tighter than ||, success needs either a non-empty userid
					// and password or at least one header entry. The headers are keyed by their
					// name attribute.
					if (userID != null && password != null && userID.length() > 0 && password.length() > 0 || 
							customParams != null && customParams.count() > 0) {

						sendSuccessfulNotifications(userID, password, customParams);
						success = true;
					} 
				}

				if (!success) {
					sendFailedNotifications(errorCode, errorMessage, false);

					NotificationCenter.postNotification("KGAuthChangeNotification", AmazonSubscriptionAuthorisation.this, AmazonManager.buildNotificationDictionary(Authorisation.ChangeType.error, productIdentifier, null));
				}

				// Always continues with the next queued identifier, or clears processingRequests
				// if none remain.
				processPendingCredentialRequests();
			}
		});	

	}

	private void sendSuccessfulNotifications(String userID, String password, Dictionary customParams) {
		if (pendingCredentialsRequests.size() > 0) {
			String successfulProductIdentifier = (String)pendingCredentialsRequests.get(0);

			// After a matching pair is removed, the next pair shifts into index i, so i only
			// advances past pairs that do not match. For example, [A,h1,B,h2,A,h3] with head A
			// runs h1 and h3 and leaves [B,h2].
			int i = 0;
			while (i < pendingCredentialsRequests.size()) {
				String productIdentifier = (String)pendingCredentialsRequests.get(i);
				if (productIdentifier.equals(successfulProductIdentifier)) {
					AuthCompletionHandler completion = (AuthCompletionHandler)pendingCredentialsRequests.get(i+1);
					completion.run(productIdentifier, userID, password, customParams, null);
					// Removing at the same index twice drops the identifier and then its handler.
					pendingCredentialsRequests.remove(i);
					pendingCredentialsRequests.remove(i);
				} else {
					i = i + 2;
				}
			}
		}
	}

	private void sendFailedNotifications(int errorCode, String errorMessage, boolean supressDisplay) {
		AuthError error = new AuthError(errorCode, errorMessage, null, supressDisplay);

		// Reads the head without a size check; both callers reach here while the head pair is
		// still queued.
		String failedProductIdentifier = (String)pendingCredentialsRequests.get(0);

		int i = 0;
		while (i < pendingCredentialsRequests.size()) {
			String productIdentifier = (String)pendingCredentialsRequests.get(i);
			// Code -4 means the subscription itself is gone, so every pending request fails, not
			// only those for the head identifier.
			if (errorCode == -4 || productIdentifier.equals(failedProductIdentifier)) {
				AuthCompletionHandler completion = (AuthCompletionHandler)pendingCredentialsRequests.get(i+1);
				completion.run(productIdentifier, null, null, null, error);
				pendingCredentialsRequests.remove(i);
				pendingCredentialsRequests.remove(i);
			} else {
				i += 2;
			}
		}
	}

	public Boolean storeIsAvailable() {
		return AmazonManager.storeIsAvailableFlag;
	}


}
