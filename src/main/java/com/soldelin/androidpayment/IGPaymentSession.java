/*
 * Holds one remote payment session parsed from a JSON answer of the payment server, plus a store
 * receipt and signature attached later. The constructor reads all server fields once. Only the
 * receipt pair changes afterwards, through setReceiptAndSignature, and IGPurchaseTransaction
 * checks it to decide whether to resume at validation.
 */
package com.soldelin.androidpayment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rappresentation of the Remote Payment session
 */
public class IGPaymentSession {

    private static final String TAG = IGPaymentSession.class.getSimpleName();

    public enum IGPaymentSessionState {
        IGPaymentSessionStateOpen,
        IGPaymentSessionStateDone
    }

    private static final String TOKEN = "token";
    private static final String SESSION_ID = "sessionId";
    private static final String STATUS = "status";
    private static final String STATE_DONE = "done";
    private static final String PRODUCT_ID = "productId";
    private static final String MARKET = "market";
    private static final String WORLD = "world";
    private static final String PLAYER = "player";
    private static final String AMOUNT = "amount";
    private static final String CURRENCY = "currency";

    private IGPaymentSessionState state;
    private String token;

    private int sessionId;
    private IGProductIdentifier productIdentifier;
    private String market;
    private String world;
    private String player;
    private int priceInCents;
    private String currency;

    // extra data to validate
    private String receiptAsJSON;
    /**
     * Both receipt fields stay null until setReceiptAndSignature is called, and a non-null receipt
     * marks the session as already purchased.
     */
    private String receiptSignature;



    /**
     * Keys are read in order inside one try. The first missing or mistyped required key throws
     * JSONException, which is only logged, so that field and every later one keep their defaults
     * (null or 0) and the object is still built. For example, a payload without "market" leaves
     * market, world, player and currency null and priceInCents 0.
     */
    public IGPaymentSession(JSONObject jsonPayload) {

        try {
            this.token = jsonPayload.getString(TOKEN);
            // Any status other than exactly "done" counts as open, so an unknown status such as
            // "pending" yields IGPaymentSessionStateOpen.
            if (jsonPayload.getString(STATUS).equals(STATE_DONE))
                this.state = IGPaymentSessionState.IGPaymentSessionStateDone;
            else
                this.state = IGPaymentSessionState.IGPaymentSessionStateOpen;

            this.sessionId = jsonPayload.getInt(SESSION_ID);

            // productId is optional: when it is absent or rejected by IGProductIdentifier (fewer
            // than two underscore parts), productIdentifier stays null and parsing goes on.
            if (jsonPayload.has(PRODUCT_ID)) {
                String productIdentifierAsString = jsonPayload.getString(PRODUCT_ID);
                if (productIdentifierAsString != null) {
                    try {
                        this.productIdentifier = new IGProductIdentifier(productIdentifierAsString);
                    }
                    catch (Exception e) {
                        IGPaymentLog.e(TAG, "", e);
                    }
                }
            }

            this.market = jsonPayload.getString(MARKET);
            this.world = jsonPayload.getString(WORLD);
            this.player = jsonPayload.getString(PLAYER);
            this.priceInCents = jsonPayload.getInt(AMOUNT);
            this.currency = jsonPayload.getString(CURRENCY);
        }
        catch (JSONException e) {
			IGPaymentLog.e(TAG, "construction failed", e);
        }
    }

    public IGPaymentSessionState getState() {
        return this.state;
    }
    public String getToken() {
        return this.token;
    }
    public IGProductIdentifier getProductIdentifier() {
        return this.productIdentifier;
    }
    public String getMarket() {
        return this.market;
    }
    public String getWorld() {
        return this.world;
    }
    public String getPlayer() {
        return this.player;
    }
    public int getPriceInCents() {
        return this.priceInCents;
    }
    public String getCurrency() {
        return this.currency;
    }

    public int getSessionId() { return this.sessionId; }

    /**
     * A null receipt passed here makes IGPurchaseTransaction.purchase start a new purchase instead
     * of resuming validation.
     */
    public void setReceiptAndSignature(String receiptAsJSON, String receiptSignature) {
        this.receiptAsJSON = receiptAsJSON;
        this.receiptSignature = receiptSignature;
    }

    public String getReceiptAsJSON() {
        return this.receiptAsJSON;
    }

    public String getReceiptSignature() {
        return this.receiptSignature;
    }
}
