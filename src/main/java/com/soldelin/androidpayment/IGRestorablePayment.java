/*
 * Holds a stored purchase receipt with its signature, plus the session id and token carried inside
 * the receipt, so that a purchase can be validated again. The constructor extracts the id and
 * token from the receipt. The setters can override them, and validatePayment demands both before
 * use.
 */
package com.soldelin.androidpayment;

import org.json.JSONException;
import org.json.JSONObject;

public class IGRestorablePayment extends IGPayment {

    private static final String TAG = IGRestorablePayment.class.getSimpleName();

    /**
     * developerPayload is a JSON string nested inside the receipt, and sessionId and token are
     * keys of that inner object.
     */
    private static final String TAG_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String TAG_SESSION_ID = "sessionId";
    private static final String TAG_TOKEN = "token";

    private String receiptAsJSON;
    private String signature;
    private String sessionId;
    private String token;

    public IGRestorablePayment(String receiptAsJSON, String signature){
        this.receiptAsJSON = receiptAsJSON;
        this.signature = signature;

        // A null receipt skips parsing and leaves sessionId and token null.
        if (receiptAsJSON == null) {
            return;
        }
        try {
            // For a receipt {"developerPayload":"{\"sessionId\":\"s1\",\"token\":\"t1\"}"} this
            // yields sessionId s1 and token t1. A missing key or bad JSON is logged and leaves the
            // unset fields null, so sessionId can end up set while token is not.
            String developerPayload = new JSONObject(receiptAsJSON).getString(TAG_DEVELOPER_PAYLOAD);
            JSONObject payloadData = new JSONObject(developerPayload);
            sessionId   = payloadData.getString(TAG_SESSION_ID);
            token       = payloadData.getString(TAG_TOKEN);
        } catch (JSONException e) {
            IGPaymentLog.e(TAG, "construction failed", e);
        }
    }

    @Override
    public void validatePayment() {
        // Throws instead of returning a result, so callers that get past this call have both
        // values non-null.
        if(sessionId == null) {
            throw new IllegalArgumentException("Property \"sessionId\" must be set");
        }

        if(token == null) {
            throw new IllegalArgumentException("Property \"token\" must be set");
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken(){
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReceiptAsJSON() { return receiptAsJSON; }

    public String getSignature() { return signature; }

    /**
     * Because this is an inner class, each instance needs an enclosing IGRestorablePayment.
     */
    public class IGPurchasedPayment extends IGRestorablePayment {
        private String transactionId;
        private String receipt;
        private IGPaymentSession session;

        public IGPurchasedPayment() {
            // A null receipt is not parsed, so sessionId and token start as null.
            super(null, null);
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getReceipt() {
            return receipt;
        }

        public void setSession(IGPaymentSession session){
            this.session = session;
        }
        public IGPaymentSession getSession(){
            return session;
        }
    }

}
