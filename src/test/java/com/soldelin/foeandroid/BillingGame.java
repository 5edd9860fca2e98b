/*
 * Sets up one game for a billing test. The store and the payment server are started before the
 * activity is built, the payment wrapper is attached, and the native call log is emptied. Helpers
 * wait for the n-th native callback of a name, list products, run a purchase up to the store's buy
 * flow and hand back the store's result. interruptedPurchase builds a paid purchase whose result
 * the game never saw, by talking to the payment server over HTTPS and to the store directly. close
 * pauses the activity and then stops the server.
 */
package com.soldelin.foeandroid;

import static org.robolectric.Shadows.shadowOf;

import com.soldelin.foeandroid.extensions.payment.IGPaymentWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BillingStandIn;
import standin.Host;
import standin.NativeGame;
import standin.PaymentServerStandIn;

/** The started game with the store and payment server stand-ins, as the billing tests use it. */
final class BillingGame {

    static final String CROWNS_100 = "foe_100_crowns";
    static final String CROWNS_500 = "foe_500_crowns";
    static final String UNKNOWN = "foe_9000_crowns";

    final BillingStandIn store;
    final ActivityController<foeandroid> controller;
    final IGPaymentWrapper wrapper;
    /**
     * Not final, so a test can replace it with a freshly started server that knows none of the
     * earlier sessions.
     */
    PaymentServerStandIn server;

    BillingGame() throws Exception {
        // The amounts are in millionths: 4990000 goes with 4,99 €.
        store = Host.installStore(
                BillingStandIn.product(CROWNS_100, "100 crowns", "4,99 €", 4990000, "EUR"),
                BillingStandIn.product(CROWNS_500, "500 crowns", "19,99 €", 19990000, "EUR"));
        server = PaymentServerStandIn.start();
        controller = Robolectric.buildActivity(foeandroid.class).setup();
        wrapper = IGPaymentWrapper.getWrapper();
        wrapper.addTarget();
        // Startup and addTarget may already log native calls; clearing here makes each test's
        // counts start at zero.
        NativeGame.calls.clear();
    }

    foeandroid activity() {
        return controller.get();
    }

    static int count(String nativeCall) {
        return NativeGame.named(nativeCall).size();
    }

    /**
     * count is 1-based: asking for 2 waits until at least two calls of that name exist and returns
     * the second, so earlier calls of the same name count toward it. Await.until throws an
     * AssertionError if the count is not reached in time.
     */
    static NativeGame.Call awaitCall(String nativeCall, int count) {
        Await.until(() -> count(nativeCall) >= count);
        return NativeGame.named(nativeCall).get(count - 1);
    }

    void listProducts(String... ids) {
        wrapper.reuestPurchaseableProductsForLocalProducts(new ArrayList<String>(Arrays.asList(ids)));
    }

    /** Lists the store's two products and sets the purchase config for player 42. */
    void readyToBuy() {
        listProducts(CROWNS_100, CROWNS_500);
        awaitCall("onProductList", 1);
        wrapper.setPurchaseConfig("w1", "market1", "42");
        // Cleared once the product list has arrived, so purchase tests see only their own
        // callbacks.
        NativeGame.calls.clear();
    }

    /** Starts a purchase and waits until the store's buy flow runs for it. */
    void purchaseUntilBuyFlow(String productId) {
        // Compared by reference, so a new purchase is noticed even while an earlier request is
        // still recorded.
        Object previous = shadowOf(activity()).getLastIntentSenderRequest();
        wrapper.purchaseProduct(productId);
        Await.until(() -> shadowOf(activity()).getLastIntentSenderRequest() != previous);
    }

    JSONObject lastSession() {
        // The most recent session the server recorded.
        return server.sessions().get(server.sessions().size() - 1);
    }

    void deliverBuyResult() {
        Host.deliverBuyResult(activity(), store);
    }

    /** A purchase the store holds as paid but whose buy result never came back to the game. */
    JSONObject interruptedPurchase(String productId) throws Exception {
        // The amount is in cents, 499 for 4,99 EUR. The market, world and player match what
        // readyToBuy sets.
        JSONObject request = new JSONObject().put("game", "foe").put("market", "market1").put("world", "w1")
                .put("player", "42").put("provider", "google-play").put("productId", productId)
                .put("amount", "499").put("currency", "EUR");
        JSONObject session = new JSONObject(post("https://payment-prod.example/api/sessions", null, request)[1]);
        // The payload carries the new session's id and token; PendingPurchasesTest reads them back
        // from the restorable payment.
        String payload = new JSONObject().put("sessionId", session.getInt("sessionId"))
                .put("token", session.getString("token")).toString();
        // Calls the store without going through the game and then marks the purchase paid. The
        // store now owns a purchase whose buy result the game never saw.
        store.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), productId, "inapp", payload);
        store.markPaid();
        return session;
    }

    /** Posts JSON to the payment server as a client would, giving the status code and body. */
    static String[] post(String url, String token, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The TOKEN header is sent only when a token is given.
        if (token != null) {
            connection.setRequestProperty("TOKEN", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // For status 400 and above the body comes from the error stream.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(answer);
        }
        // Index 0 holds the status as text and index 1 holds the body.
        return new String[] {String.valueOf(status), answer.toString("UTF-8")};
    }

    void close() {
        // The activity is paused before the server stops.
        controller.pause();
        server.stop();
    }
}
