/*
 * Signs in against a token endpoint, then trades the stored token for credentials for each
 * product. signIn fetches the init URL and, on a non-blank token, keeps it in activeToken.
 * hasPurchasedProductIdentifier and requestCredentialsForProductIdentifier both read that field,
 * so credentials can only be asked for after a successful sign-in, and logout clears it again.
 * Each request is an asynchronous download whose body is parsed as XML and reported through an
 * AuthCompletionHandler. Login, login failure and logout are also sent to the analytics providers.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URLEncoder;

/**
 * Token sign-in: the init endpoint answers a user id and password with &lt;token&gt;; the
 * credentials endpoint answers the token and a product with the credentials XML. Endpoints are
 * format strings whose %s take those values, URL-encoded.
 */
public class PugpigAuthorisation implements Authorisation {

    /**
     * The endpoint format strings set by initWithEndpoints. signIn formats initEndpoint and
     * requestCredentialsForProductIdentifier formats credentialsEndpoint.
     */
    String initEndpoint;
    String refreshEndpoint;
    String verifyEndpoint;
    String credentialsEndpoint;
    /**
     * Kept as given; this app's endpoints take GET requests.
     */
    boolean shouldPOSTRequests;
    /**
     * The trimmed token from the last successful sign-in. It is null before sign-in and after
     * logout, and its presence is the whole test in hasPurchasedProductIdentifier.
     */
    String activeToken;

    public PugpigAuthorisation() {
    }

    /**
     * Returns this, so setup can chain onto the constructor, as in new
     * PugpigAuthorisation().initWithEndpoints(...); callers cast the Object result.
     */
    public Object initWithEndpoints(String init, String refresh, String verify, String credentials, boolean shouldPOSTRequests) {
        initEndpoint = init;
        refreshEndpoint = refresh;
        verifyEndpoint = verify;
        credentialsEndpoint = credentials;
        this.shouldPOSTRequests = shouldPOSTRequests;
        return this;
    }

    /**
     * No token in the answer fails with -7 (-2 when nothing came back), and the message of its
     * &lt;error&gt;, if any.
     */
    public void signIn(final String userID, String password, final AuthCompletionHandler completion) {
        // Both values are URL-encoded before filling the %s slots in order, so a password such as
        // a&b reaches the server as a%26b and cannot split the query. A null user id or password
        // makes encode throw before any request is made.
        request(PPStringUtils.machineFormat(initEndpoint, encode(userID), encode(password)), new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception error) {
                // A null body from a failed download is parsed as an empty document, so the same
                // token check covers it; data == null is then what picks -2 over -7.
                XMLDOMParser xml = (XMLDOMParser) new XMLDOMParser().initWithData(data == null ? new byte[0] : data);
                String token = xml.stringFromQuery("/token");
                // A token of only whitespace counts as missing, matching the trim applied when it
                // is stored.
                if (token == null || token.trim().length() == 0) {
                    final AuthError authError = new AuthError(data == null ? -2 : -7, xml.stringFromQuery("//error/@message"), error, false);
                    AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
                        @Override
                        public void run(KGAnalyticsContext analytics) {
                            analytics.trackLoginFailedWithError(authError);
                        }
                    });
                    // Sign-in is not tied to a product, so the identifier is null and the user id
                    // is echoed back unchanged.
                    completion.run(null, userID, null, null, authError);
                } else {
                    // Stored before the completion runs, so a handler that at once requests
                    // credentials already finds the user signed in.
                    activeToken = token.trim();
                    AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
                        @Override
                        public void run(KGAnalyticsContext analytics) {
                            analytics.trackLogin();
                        }
                    });
                    completion.run(null, userID, null, null, null);
                }
            }
        });
    }

    /* Authorisation */

    /**
     * A signed-in subscriber has every edition.
     */
    public boolean hasPurchasedProductIdentifier(String identifier) {
        // The identifier is ignored: any non-empty token grants every product.
        return activeToken != null && activeToken.length() > 0;
    }

    /**
     * Without a token this fails with -7 at once. Otherwise the credentials XML gives a user id and
     * password, or headers; an error status PurchaseCancelled gives -3, SubscriptionExpired -4,
     * any other answer -1, and no answer -2.
     */
    public void requestCredentialsForProductIdentifier(final String identifier, final AuthCompletionHandler completion) {
        // Checked before any network call, so a signed-out caller gets -7 synchronously, inside
        // this call.
        if (!hasPurchasedProductIdentifier(identifier)) {
            completion.run(identifier, null, null, null, new AuthError(-7));
            return;
        }
        // The token fills the first %s and the product identifier the second, both URL-encoded.
        request(PPStringUtils.machineFormat(credentialsEndpoint, encode(activeToken), encode(identifier)), new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception error) {
                if (data == null) {
                    completion.run(identifier, null, null, null, new AuthError(-2, null, error, false));
                    return;
                }
                XMLDOMParser xml = (XMLDOMParser) new XMLDOMParser().initWithData(data);
                String userID = xml.stringFromQuery("/credentials/userid");
                String password = xml.stringFromQuery("/credentials/password");
                Dictionary headers = xml.dictionaryFromQuery("/credentials/header", "@name");
                // && binds tighter than ||, so this accepts either a user id and password that are
                // both non-empty, or at least one header. A user id without a password and no
                // headers falls through to the error branch. Whatever was found, even a null user
                // id, is passed on as is.
                if (!PPStringUtils.isNullOrEmpty(userID) && !PPStringUtils.isNullOrEmpty(password) || headers.count() > 0) {
                    completion.run(identifier, userID, password, headers, null);
                } else {
                    String status = xml.stringFromQuery("//error/@status");
                    // The status match ignores case, so subscriptionexpired gives -4; a missing or
                    // unrecognised status gives -1.
                    int code = "PurchaseCancelled".equalsIgnoreCase(status) ? -3 : "SubscriptionExpired".equalsIgnoreCase(status) ? -4 : -1;
                    completion.run(identifier, null, null, null, new AuthError(code, xml.stringFromQuery("//error/@message"), null, false));
                }
            }
        });
    }

    public String key() {
        return null;
    }

    /**
     * Never null, so this authorisation is never in the not-yet-known state that the interface
     * allows.
     */
    public Boolean storeIsAvailable() {
        return Boolean.TRUE;
    }

    /**
     * Clears only the local token; no request is sent to any endpoint.
     */
    public void logout() {
        activeToken = null;
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackLogout();
            }
        });
    }

    private static void request(String url, AsynchronousDownloadCompletionHandler handler) {
        // Each call builds its own downloader, and the handler is the only path by which a result
        // comes back.
        new AsynchronousDownloader().initWithRequest(new URLRequest(URLUtils.URLWithString(url), false, 30.0f), handler);
    }

    /**
     * UTF-8 is always supported, so in practice only a null value makes URLEncoder throw here.
     * Every exception is rethrown unchecked, so callers need no try block.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
