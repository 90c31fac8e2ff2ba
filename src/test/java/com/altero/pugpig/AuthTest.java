/*
 * Tests two credential sources, a store subscription that a validate endpoint turns into
 * credentials and a sign-in that yields a token, and checks that the app delegate registers both
 * from settings. A loopback HttpServer plays every endpoint and logs each request address. The
 * record handler turns each completion into one line in results, and awaitResults steps AppHost
 * until enough lines exist. The store and event logger state is static, so setUp clears it before
 * each test.
 */
package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.auth.AmazonManager;
import com.altero.pugpig.net.auth.AmazonSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.PPPugpigAuthorisation;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.Dictionary;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.facebook.appevents.AppEventsLogger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The endpoints answer from a local HTTP server: the answer whose key the request's address
 * contains, else status 500.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * This is the success answer of the validate endpoint. Its userid and password are what show
     * up as "reader secret" in the recorded results.
     */
    private static final String credentials = "<credentials><userid>reader</userid><password>secret</password></credentials>";

    private HttpServer endpoints;
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> results = new ArrayList<>();
    /**
     * One line per completion: the identifier, user, password, custom parameters as a map (or
     * null), and then the error code if there is an error. For example, a store success gives
     * "issue-ok reader secret {}".
     */
    private final AuthCompletionHandler record = (identifier, userID, password, customParams, error) ->
            results.add(identifier + " " + userID + " " + password + " " + (customParams == null ? null : customParams.map())
                    + (error == null ? "" : " " + error.code()));

    @Before
    public void setUp() throws Exception {
        // These static store fields keep their values between tests, so each test starts with no
        // user, receipts or prices and sets only what it needs.
        PurchasingService.userId = null;
        PurchasingService.receiptIds.clear();
        PurchasingService.prices.clear();
        AppEventsLogger.events.clear();
        // Port 0 lets the system pick a free port, and url() reads it back from the server's
        // address.
        endpoints = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoints.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            String answer = null;
            // Every key is tested, and a later match in the map's order replaces an earlier one.
            // Keys within one test should therefore not both appear in one address. No match
            // leaves answer null.
            for (Map.Entry<String, String> entry : answers.entrySet()) {
                answer = request.contains(entry.getKey()) ? entry.getValue() : answer;
            }
            byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // No answer gives status 500 with no body. A length of -1 tells HttpServer that no
            // body follows, whereas 0 would mean a chunked body.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        endpoints.start();
    }

    @After
    public void tearDown() {
        endpoints.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + endpoints.getAddress().getPort() + path;
    }

    /**
     * Goes through AppHost.await, so the main thread keeps running while waiting, which lets
     * completions posted to it arrive. It fails after ten seconds.
     */
    private void awaitResults(final int count) throws Exception {
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }

    private AmazonSubscriptionAuthorisation amazon() throws Exception {
        // The three arguments are the validate endpoint, the subscription sku "sub" and the device
        // id. All three reappear in the validate request checked below.
        AmazonSubscriptionAuthorisation amazon = new AmazonSubscriptionAuthorisation(url("/validate"), "sub", "device-1");
        // The app registered with the store at its start: the store answers again.
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(true);
        // Runs the main thread so the store's queued answers reach the authorisation before the
        // test asks it anything.
        AppHost.step();
        return amazon;
    }

    @Test
    public void amazonValidatesTheSubscriptionReceiptForCredentials() throws Exception {
        PurchasingService.userId = "amzn-1";
        PurchasingService.receiptIds.put("sub", "receipt-1");
        answers.put("issue-ok", credentials);
        AmazonSubscriptionAuthorisation amazon = amazon();
        // True because the store reported a receipt for the "sub" subscription sku.
        assertTrue(amazon.hasPurchasedProductIdentifier("issue-ok"));

        amazon.requestCredentialsForProductIdentifier("issue-ok", record);
        // Two requests for the same issue send a single validate request but complete twice, as
        // the one-element request list below shows.
        amazon.requestCredentialsForProductIdentifier("issue-ok", record);
        awaitResults(2);
        assertEquals("[issue-ok reader secret {}, issue-ok reader secret {}]", results.toString());
        // The address carries the store user, the issue as product_sku, the subscription sku, the
        // receipt as token, and the device id.
        assertEquals(Collections.singletonList("/validate?user_id=amzn-1&product_sku=issue-ok&subs_sku=sub&token=receipt-1&uuid=device-1"), requests);

        // Three failure answers follow: an error inside credentials, a bare error element, and
        // credentials with nothing in them.
        answers.put("issue-cancelled", "<credentials><error status=\"PurchaseCancelled\" message=\"Cancelled\"/></credentials>");
        answers.put("issue-expired", "<error status=\"SubscriptionExpired\"/>");
        answers.put("issue-empty", "<credentials/>");
        // Queued requests run in turn; an expired subscription fails all those still queued.
        for (String issue : new String[]{"issue-cancelled", "issue-empty", "issue-unanswered", "issue-expired", "issue-later"}) {
            amazon.requestCredentialsForProductIdentifier(issue, record);
        }
        awaitResults(7);
        // Each failure reports its own code. issue-unanswered matches no key, so it gets the
        // server's 500, while issue-later fails with the same code as issue-expired.
        assertEquals("[issue-cancelled null null null -3, issue-empty null null null -1, issue-unanswered null null null -2, "
                + "issue-expired null null null -4, issue-later null null null -4]", results.subList(2, 7).toString());
        // issue-later never reached the server, because the expired answer failed it while it was
        // still queued.
        assertFalse(requests.toString().contains("issue-later"));

        // The subscription ends while a request waits; once renewed, requests are served again.
        amazon.requestCredentialsForProductIdentifier("issue-ok", record);
        amazon.requestCredentialsForProductIdentifier("issue-waiting", record);
        // Gives the manager that takes the store's callbacks, so the test can hand it purchase
        // updates directly.
        AmazonManager store = AmazonManager.registerInstance();
        // As the comment above states, this receipt ends the subscription: issue-ok, already on
        // its way, still succeeds, while issue-waiting fails.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                Collections.singletonList(new Receipt("sub", "receipt-1", true))));
        awaitResults(9);
        // The same receipt with the flag false renews the subscription, so the next request is
        // served again.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                Collections.singletonList(new Receipt("sub", "receipt-1", false))));
        amazon.requestCredentialsForProductIdentifier("issue-ok", record);
        awaitResults(10);
        assertEquals("[issue-ok reader secret {}, issue-waiting null null null -4, issue-ok reader secret {}]", results.subList(7, 10).toString());
    }

    @Test
    public void amazonRefusesWithoutAStoreUserOrSubscription() throws Exception {
        AmazonSubscriptionAuthorisation amazon = amazon();
        amazon.requestCredentialsForProductIdentifier("issue", record);
        // No store user and no receipt were set, so the request fails at once. Results is checked
        // without waiting.
        assertEquals("[issue null null null -1]", results.toString());
        assertTrue(amazon.storeIsAvailable());
    }

    @Test
    public void amazonManagerLearnsFromTheStoreAndPurchasesThroughIt() throws Exception {
        PurchasingService.userId = "amzn-2";
        PurchasingService.prices.put("sub-monthly", "$4.99");
        final AmazonSubscriptionAuthorisation amazon = amazon();
        assertFalse(amazon.isSubscribed());
        amazon.requestCredentialsForProductIdentifier("issue", record);
        // With a store user but no receipt, the request also fails at once, but with a different
        // code than when no user exists.
        assertEquals("[issue null null null -4]", results.toString());

        // Null until stepping delivers the store's price answer. After that it is the price set
        // for this sku above.
        assertNull(amazon.price("sub-monthly"));
        assertEquals("$4.99", AppHost.await(() -> amazon.price("sub-monthly")));
        amazon.subscribe("sub-monthly");
        AppHost.step();
        // Subscribing while the store has no receipt for the sku leaves the user unsubscribed.
        // Once a receipt exists, a second subscribe succeeds.
        assertFalse(amazon.isSubscribed());
        PurchasingService.receiptIds.put("sub-monthly", "receipt-2");
        amazon.subscribe("sub-monthly");
        assertTrue(AppHost.await(amazon::isSubscribed));
        // The change type and the product go under the keys changeType and productIdentifier,
        // which the checks below read.
        Dictionary change = AmazonManager.buildNotificationDictionary(Authorisation.ChangeType.error, "issue", null);
        assertEquals(Authorisation.ChangeType.error, change.objectForKey("changeType"));
        assertEquals("issue", change.objectForKey("productIdentifier"));
    }

    @Test
    public void pugpigSignsInForATokenThatGetsCredentialsUntilLogout() throws Exception {
        // Each endpoint is a format string: %s is filled with the username and password, the
        // token, or the token and product id.
        PPPugpigAuthorisation pugpig = PPPugpigAuthorisation.initWithEndpoints(url("/sign_in?username=%s&password=%s"), url("/renew?token=%s"),
                url("/verify?token=%s"), url("/credentials?token=%s&product_id=%s"), url("/sign_out?token=%s"), false);
        pugpig.logout();
        pugpig.requestCredentialsForProductIdentifier("issue-ok", record);
        // No token exists after logout, so the credentials request fails without waiting.
        assertEquals("[issue-ok null null null -7]", results.toString());

        // Answers are keyed on the password value and on the product id, so one server tells the
        // two sign-ins apart.
        answers.put("password=wrong", "<error message=\"Unknown user\"/>");
        answers.put("password=right", "<token>tok en</token>");
        answers.put("product_id=issue-ok", "<credentials><header name=\"X-Edition\">abc</header></credentials>");
        // The wrong password fails with the same code as a request made without a token. The
        // recorded user is the username, and the identifier is null.
        pugpig.signIn("reader@example.com", "wrong", record);
        awaitResults(2);
        pugpig.signIn("reader@example.com", "right", record);
        awaitResults(3);
        // The token from the right sign-in makes every product count as purchased until logout.
        assertTrue(pugpig.hasPurchasedProductIdentifier("issue-ok"));
        pugpig.requestCredentialsForProductIdentifier("issue-ok", record);
        awaitResults(4);
        // The credentials answer's header comes back as the custom parameters, with no user or
        // password.
        assertEquals("[null reader@example.com null null -7, null reader@example.com null null, issue-ok null null {X-Edition=abc}]",
                results.subList(1, 4).toString());

        pugpig.logout();
        // The token "tok en" is URL-encoded into the sign-out address, with its space as +.
        AppHost.await(() -> requests.contains("/sign_out?token=tok+en"));
        assertFalse(pugpig.hasPurchasedProductIdentifier("issue-ok"));
        // Four requests: the two sign-ins, the credentials and the sign-out. The first logout,
        // made with no token, sent nothing.
        assertEquals(4, requests.size());
        // The event logger recorded both logouts, the failed sign-in with its description, and the
        // sign-in, in that order.
        assertEquals("[logout {}, loginfailed {fb_description=KGAuthErrorSignIn}, login {}, logout {}]", AppEventsLogger.events.toString());
    }

    @Test
    public void appDelegateRegistersBothFromTheSettingsSoThatEditionsAreBought() throws Exception {
        AppHost.server();
        // Points the sign-in endpoint at the local server. Any address containing "sign_in" is
        // answered with a token.
        AppHost.setting("pugpig_sign_in", url("/sign_in?username=%s&password=%s"));
        answers.put("sign_in", "<token>tok</token>");
        new AppDelegate().init();
        // The callback does nothing. edition() below waits until the manager knows the edition.
        DocumentManager.sharedManager().loadDocuments(() -> { });
        final Document bought = DeepLinkTest.edition("worldif-2026");
        assertTrue(bought.requiresAuthorisation());
        assertFalse(bought.isPurchased());
        List<Authorisation> authorisations = DocumentManager.sharedManager().authorisations();
        // The store authorisation sits second to last in the manager's list and the sign-in one
        // last; the next line relies on that order for its cast.
        assertTrue(authorisations.get(authorisations.size() - 2) instanceof AmazonSubscriptionAuthorisation);
        ((PPPugpigAuthorisation) authorisations.get(authorisations.size() - 1)).signIn("reader", "pw", record);
        // The edition needs authorisation and starts unbought. It turns purchased only once the
        // sign-in has produced a token.
        assertTrue(AppHost.await(bought::isPurchased));
    }
}
