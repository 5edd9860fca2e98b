/*
 * Runs one purchase for the given payment session, either through the IAB adapter's purchase flow
 * or by launching the StartMarket activity, and confirms it later through the purchase
 * confirmator. The config, session, executor delegate and confirmator have to be set before buy()
 * or confirm(); the actor builder sets all of them. Results from the adapter reach the executor
 * delegate through the inner purchaseTaskDelegate, which maps failure messages to
 * IGPurchaseExecutorError codes wrapped in IGError. Both purchase paths attach the same developer
 * payload, a JSON object holding the session id and token.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentLog;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.IGPurchaseExecutorError;
import com.soldelin.androidpayment.google.iabadapter.IGIabAdapter;
import com.soldelin.androidpayment.google.iabadapter.IGIabPurchaseTaskDelegate;
import com.soldelin.androidpayment.google.iabadapter.StartMarket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PurchaseExecutor class knows how to execute a purchase for a {@linkplain IGPaymentSession},
 * either through the iab adapter or through the StartMarket activity, and how to confirm it.
 * 
 */
public class IGGooglePlayPurchaseExecutor implements IGPurchaseExecutor {

    private static final String TAG_TOKEN = "token";
    private static final String TAG_SESSION_ID = "sessionId";
    private static final String TAG = IGPurchaseExecutor.class.getSimpleName();
    /**
     * Matched by exact string equality; any other wording, including a different response number,
     * is classified as an unknown error.
     */
    private static final String USER_CANCELLED_ERROR_MSG = "Purchase canceled - Response: 1"; // BILLING_RESPONSE_RESULT_USER_CANCELED

    private IGPaymentConfig config;
    private IGPaymentSession paymentSession;
    private IGIabAdapter iabAdapter;
    private IGPurchaseExecutorDelegate executorDelegate;
    private IGGooglePlayPurchaseConfirmator purchaseConfirmator;
    private Activity activity;

    /**
     * Handed to the adapter in buy() and exposed through getPurchaseTaskDelegate so the builder
     * can forward results that arrive outside the adapter call.
     */
    private IGIabPurchaseTaskDelegate purchaseTaskDelegate = new IGIabPurchaseTaskDelegate() {

        @Override
        public void purchaseTaskDidFinishPurchaseWithReceiptData(String originalJSON, String signature) {
            executorDelegate.purchaseExecutorDidFinishPurchaseWithReceiptData(originalJSON, signature);
        }

        @Override
        public void purchaseTaskDidFailWithError(String errorMsg) {
            IGPurchaseExecutorError peError = IGPurchaseExecutorError.IGPurchaseExecutorErrorUnknown;
            if (errorMsg.equals(USER_CANCELLED_ERROR_MSG)) {
                peError = IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled;
            }
            
            // The raw adapter message becomes the cause, so the error prints as the code followed
            // by " due to:" and the message.
            IGError<String, Object> reason = new IGError<String, Object>(errorMsg);
            IGError<IGPurchaseExecutorError, String> errorObject = new IGError<IGPurchaseExecutorError, String>(peError, reason);
            executorDelegate.purchaseExecutorDidFailWithError(errorObject);
        }
    };

    private List<Runnable> performAfterConnected;

    public IGGooglePlayPurchaseExecutor(Activity activity, IGIabAdapter iabAdapter) {
        this.activity = activity;
        this.iabAdapter = iabAdapter;
        performAfterConnected = new ArrayList<Runnable>();
    }

    /**
     * buy calls the play store to purchase an item given by the {@link IGPaymentSession}
     * 
     */
    @Override
    public void buy() {
        IGPaymentLog.i(TAG, "buy()");
        
        // The config decides the path; on the StartMarket path the adapter's purchase flow is not
        // called from here.
        if (config.isUsingStartMarketActivity()) {
            startStartMarketActivity();
        } else {
            // execute payment against googlePlayStore
            iabAdapter.launchPurchaseFlow(activity, paymentSession.getProductIdentifier().toString(), purchaseTaskDelegate, generateExtraData());
        }
    }

    /**
     * Starts the StartMarket activity, passing the purchase data as extras. This activity will be
     * started independently of the Game-Activity.
     */
    private void startStartMarketActivity() {
        Intent startMarket = new Intent(activity, StartMarket.class);
        // A missing session or product id is reported to the delegate as an unknown error with no
        // cause, and no activity is started.
        if (paymentSession == null) {
            IGError<IGPurchaseExecutorError, String> error = 
                    new IGError<IGPurchaseExecutorError, String>(IGPurchaseExecutorError.IGPurchaseExecutorErrorUnknown);
            executorDelegate.purchaseExecutorDidFailWithError(error);
            return;
        } else if (paymentSession.getProductIdentifier() == null) {
            IGError<IGPurchaseExecutorError, String> error = 
                    new IGError<IGPurchaseExecutorError, String>(IGPurchaseExecutorError.IGPurchaseExecutorErrorUnknown);
            executorDelegate.purchaseExecutorDidFailWithError(error);
            return;
        }

        // The shared adapter is flagged before the separate activity is started.
        iabAdapter.setIsStartingPaymentIntent(true);

        // The extras carry everything the separate activity needs to run the purchase: backend
        // name, provider name, SKU and developer payload.
        startMarket.putExtra("paymentBackend", this.config.getPaymentBackend().name());
        startMarket.putExtra("paymentProvider", this.config.getConfigPaymentProvider().getAlternateName());
        startMarket.putExtra("purchaseSKU", this.paymentSession.getProductIdentifier().toString());
        startMarket.putExtra("purchaseExtraData", this.generateExtraData());

        this.activity.startActivity(startMarket);
    }

    @Override
    public void setExecutorDelegate(IGPurchaseExecutorDelegate executorDelegate) {
        this.executorDelegate = executorDelegate;
    }

    @Override
    public void setPurchaseConfirmator(IGGooglePlayPurchaseConfirmator purchaseConfirmator) {
        this.purchaseConfirmator = purchaseConfirmator;
    }

    /**
     * Builds the developer payload, for example {"sessionId":"s1","token":"t1"}; if put throws,
     * the error is logged and whatever was added so far is still returned.
     */
    private String generateExtraData() {

        JSONObject developerPayload = new JSONObject();
        try {
            developerPayload.put(TAG_SESSION_ID, paymentSession.getSessionId());
            developerPayload.put(TAG_TOKEN, paymentSession.getToken());
        } catch (JSONException exception) {
            IGPaymentLog.e(TAG, "generateExtraData()", exception);
        }

        return developerPayload.toString();
    }

    /**
     * confirm the purchase to mark it consumed on google play
     * 
     */
    @Override
    public void confirm() {
        // The receipt is read from the session at confirm time, replacing the one set when the
        // confirmator was built, so a receipt stored on the session after that build is the one
        // consumed.
        purchaseConfirmator.setReceiptAsJSON(paymentSession.getReceiptAsJSON());
        purchaseConfirmator.confirm();
    }

    @Override
    public void setPaymentSession(IGPaymentSession paymentSession) {
        this.paymentSession = paymentSession;

    }

    @Override
    public void setPaymentConfig(IGPaymentConfig config) {
        this.config = config;
    }

    public IGIabPurchaseTaskDelegate getPurchaseTaskDelegate() {
        return this.purchaseTaskDelegate;
    }

}
