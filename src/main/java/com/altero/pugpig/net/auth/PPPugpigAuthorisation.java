/*
 * Extends PugpigAuthorisation with a sign-out endpoint and extra configurable fields. On logout it
 * first sends a request to the sign-out endpoint with the active token, without waiting for a
 * reply, and then runs the parent logout.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.net.URLEncoder;

public class PPPugpigAuthorisation extends PugpigAuthorisation {
	public String signOutEndpoint;
	public String userIDParameter;
	public String passwordParameter;
	public String parameterFormatting;
	public String providerName;
	public boolean autoLogin;

	/**
	 * Runs the parent endpoint setup first, then stores the logout endpoint, which the parent
	 * setup does not take.
	 */
	public static PPPugpigAuthorisation initWithEndpoints(String init, String refresh, String verify, String credentials, String logout, boolean shouldPOSTRequests) {
		PPPugpigAuthorisation pugpig  = new PPPugpigAuthorisation();

		pugpig.initWithEndpoints(init, refresh, verify,
                    credentials, shouldPOSTRequests);

		pugpig.setSignOutEndpoint(logout);

		return pugpig;
	}

	public PPPugpigAuthorisation() {
		super();
	}

	public String activeToken() {
		return activeToken;
	}

	public boolean hasValidToken() {
		// Only checks for a non-empty token; no expiry or server check is made.
		return activeToken != null && activeToken.length() != 0;
	}

	/* Authorisation */

	public void logout() {
		// signOutOfServer reads activeToken, so it runs before the parent logout.
		signOutOfServer();
		super.logout();
	}

	
	private void signOutOfServer() {
		// Any exception, including one from encoding, is swallowed, so a sign-out failure never
		// stops logout.
		try {
			//Send request to endpoint
			if (signOutEndpoint!=null && !signOutEndpoint.equals("") && activeToken != null && !activeToken.equals("")) {
				// The token is URL-encoded as UTF-8 and given to PPStringUtils.machineFormat with
				// the endpoint as the pattern.
				String logoutUrl = PPStringUtils.machineFormat(signOutEndpoint, URLEncoder.encode(activeToken, "UTF-8"));
				//Make the url
				URL url  = URLUtils.URLWithString(logoutUrl);
				URLRequest req = new URLRequest(url, false, 30.0f);
				// The empty handler ignores the response and any error, so logout neither waits
				// for nor reacts to the server.
				AsynchronousDownloadCompletionHandler handler = new AsynchronousDownloadCompletionHandler() {
					@Override
					public void run(URLResponse response, byte[] data, Exception error) {}
				};
				//Create a downloader and pass it the handler
				AsynchronousDownloader downloader = new AsynchronousDownloader();
				downloader.initWithRequest(req, handler);
			}
		} catch (Exception e) {
				//DO NOTHING
			}
	}

	/**
	 * Package-private setters for the public fields; the factory sets the sign-out endpoint
	 * through this one.
	 */
	void setSignOutEndpoint(String newSignOutEndpoint) {
		signOutEndpoint = newSignOutEndpoint;
	}

	String signOutEndpoint() {
		return signOutEndpoint;
	}

	void setProviderName(String newProviderName) {
		providerName = newProviderName;
	}

	void setUserIDParameter(String newUserIDParameter) {
		userIDParameter = newUserIDParameter;
	}

	void setPasswordParameter(String newPasswordParameter) {
		passwordParameter = newPasswordParameter;
	}

	void setParameterFormatting(String newParameterFormatting) {
		parameterFormatting = newParameterFormatting;
	}

}
