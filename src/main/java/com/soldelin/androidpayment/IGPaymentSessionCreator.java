/*
 * Builds a JSON request for a new payment session from a payment's fields and the config, POSTs it
 * over HTTPS on a background AsyncTask, and reports the outcome to a delegate. The three-argument
 * constructor must be given a payment before requestSession, since generateRequestJSON reads
 * productIdentifier and the other payment fields. The config supplies the URL and the provider
 * name. The background step stores either a parsed IGPaymentSession or an error kind, and
 * onPostExecute then calls one of the two delegate methods on the UI thread.
 */
package com.soldelin.androidpayment;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Manage Session creation to PaymentProxy
 */
public class IGPaymentSessionCreator {

    private static final String TAG = IGPaymentSessionCreator.class.getSimpleName();

    private static final String HTTP_METHOD_POST = "POST";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";

    private static final String TAG_GAME = "game";
    private static final String TAG_MARKET = "market";
    private static final String TAG_WORLD = "world";
    private static final String TAG_PLAYER = "player";
    private static final String TAG_PROVIDER = "provider";
    private static final String TAG_PRODUCT_ID = "productId";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_CURRENCY = "currency";

    // constructor parameters
    private IGPaymentConfig config;
    private IGProductIdentifier productIdentifier;
    private String marketIdentifier;
    private String worldIdentifier;
    private Integer playerId;
    private Integer expectedPriceInCents;
    private String currencyIdentifier;

    private IGPaymentSessionCreatorDelegate sessionCreatorDelegate;

    public interface IGPaymentSessionCreatorDelegate {
        void sessionCreatorDidCreatePaymentSession(IGPaymentSession session);
        void sessionCreatorDidFailCreatingSessionWithError(String error);
    }

    /**
     * The error kinds are reported by name. These two session classes produce only UnknownError,
     * NoConnectionError and ParseResponseError.
     */
    public enum SessionCreationError {
        NoConnectionError,
        ParseResponseError,
        InvalidGameError,
        UnsetPropertyError,
        UnsupportedPropertyError,
        UnknownError
    }

    /**
     * Leaves all fields null. createCopyWith returns a new, configured creator and does not change
     * this instance.
     */
    public IGPaymentSessionCreator() {

    }
    public IGPaymentSessionCreator(IGPaymentConfig config, IGPaymentSessionCreatorDelegate sessionCreatorDelegate) {
        this(config, null, sessionCreatorDelegate);
    }
    public IGPaymentSessionCreator createCopyWith(IGPaymentConfig config, IGPayment payment, IGPaymentSessionCreatorDelegate delegate) {
        return new IGPaymentSessionCreator(config, payment, delegate);
    }

    /**
     * Without a payment (the two-argument constructor) only config and delegate are set. The
     * payment's product identifier object is modified in place, because the developer payload
     * becomes its suffix.
     */
    public IGPaymentSessionCreator(IGPaymentConfig config, IGPayment payment, IGPaymentSessionCreatorDelegate sessionCreatorDelegate) {
        this.sessionCreatorDelegate = sessionCreatorDelegate;

        this.config = config;
        if (payment == null) {
            return;
        }
        this.productIdentifier = payment.getProductIdentifier();
        // A null developer payload clears any suffix set earlier, so toStringIncludingSuffix then
        // adds no ";" part.
        this.productIdentifier.setSuffix(payment.getDeveloperPayload());
        this.marketIdentifier = payment.getMarketIdentifier();
        this.worldIdentifier = payment.getWorldIdentifier();
        this.playerId = payment.getPlayerId();
        this.expectedPriceInCents = payment.getExpectedPriceInCents();
        this.currencyIdentifier = payment.getCurrencyIdentifier();

    }

    /**
     * When the config yields a malformed URL, the failure is only logged and the delegate receives
     * no callback.
     */
    public void requestSession() {
        URL url = this.computeRequestSessionURL();

        if (url != null) {
            new SessionCreatorTask().execute(url, null, null);
        }
    }

    public URL computeRequestSessionURL() {
        URL url = null;
        String urlSequence = this.config.generateSessionURL( );

        try {
            url = new URL(urlSequence);
        } catch (MalformedURLException e) {
            IGPaymentLog.e(TAG, "computeRequestSessionURL()", e);
        }
        return url;
    }

    /**
     * Player and amount are sent as strings: playerId 42 and price 499 give "player":"42" and
     * "amount":"499", and a null Integer becomes "null". productId carries the suffix, as in
     * "gold_100;payload". On JSONException the delegate is told at once, from the background
     * thread because doInBackground calls this, and the partly filled object is still returned and
     * sent.
     */
    private JSONObject generateRequestJSON() {
        JSONObject requestBodyJSON = new JSONObject();

        try {
            requestBodyJSON.put(TAG_GAME, this.productIdentifier.getGameIdentifier());
            requestBodyJSON.put(TAG_MARKET, this.marketIdentifier);
            requestBodyJSON.put(TAG_WORLD, this.worldIdentifier);
            requestBodyJSON.put(TAG_PLAYER, String.valueOf(this.playerId));
            requestBodyJSON.put(TAG_PROVIDER, this.config.getPaymentProviderName());
            requestBodyJSON.put(TAG_PRODUCT_ID, this.productIdentifier.toStringIncludingSuffix());
            requestBodyJSON.put(TAG_AMOUNT, String.valueOf(this.expectedPriceInCents));

            requestBodyJSON.put(TAG_CURRENCY, this.currencyIdentifier);
        } catch (JSONException exception) {
            this.sessionCreatorDelegate.sessionCreatorDidFailCreatingSessionWithError(exception.toString());
        }
        return requestBodyJSON;
    }

    /**
     * Returns the sessionCreator delegate
     */
    public IGPaymentSessionCreatorDelegate getSessionCreatorDelegate() {
        return sessionCreatorDelegate;
    }
    /**
     * Async Thread to manage creation Session
     */
    private class SessionCreatorTask extends AsyncTask<URL, Void, Void> {
        private IGPaymentSession session;
        private SessionCreationError error;

        @Override
        protected Void doInBackground(URL... urls) {
            // The error starts as UnknownError, so any path that produces no session, such as a
            // non-200 answer with a body, reports UnknownError. The exception handlers below
            // override it: IOException gives NoConnectionError and JSONException gives
            // ParseResponseError.
            this.error = SessionCreationError.UnknownError;
            DataOutputStream requestOutputStream = null;
            InputStream responseInputStream = null;

            String rawData = generateRequestJSON().toString();

            IGPaymentLog.d(TAG, "SessionCreator rawData: " + rawData);

            try {
                HttpsURLConnection connection = (HttpsURLConnection) urls[0].openConnection();
                connection.setRequestMethod(HTTP_METHOD_POST);
                connection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
                connection.setRequestProperty( HTTP_HEADER_API_VERSION, "2.0.0" );
                connection.setDoInput(true);
                connection.setDoOutput(true);

                requestOutputStream = new DataOutputStream( connection.getOutputStream() );
                requestOutputStream.write(rawData.getBytes("UTF-8"));

                // getResponseCode completes the request and blocks until the server's status line
                // arrives.
                int responseCode = connection.getResponseCode();

                if(responseCode == HttpsURLConnection.HTTP_OK){
                    responseInputStream = connection.getInputStream();
                } else {
                    // An answer without a body has no error stream: it stays an UnknownError.
                    responseInputStream = connection.getErrorStream();
                    if (responseInputStream == null) {
                        return null;
                    }
                }

                // Each line gets a trailing newline, so the parsed text differs from the raw body
                // only in its line endings.
                BufferedReader br=new BufferedReader(new InputStreamReader(responseInputStream));
                String line;
                StringBuilder rawResult=new StringBuilder();

                while((line=br.readLine()) != null) {
                    rawResult.append(line+"\n");
                }

                IGPaymentLog.d(TAG, "SessionCreatorTask: " + rawResult.toString());

                // Only a 200 body is parsed, and an error body is read just for the log.
                // IGPaymentSession handles its own missing-key errors, so a ParseResponseError
                // here comes only from invalid JSON text.
                if(responseCode == HttpsURLConnection.HTTP_OK){
                    JSONObject jsonResult = new JSONObject(rawResult.toString());
                    this.session = new IGPaymentSession(jsonResult);
                }

            } catch (IOException e) {
                this.error = SessionCreationError.NoConnectionError;
            } catch (JSONException e) {
                this.error = SessionCreationError.ParseResponseError;
            } finally {
                // The stream is flushed before it is closed. Failures while closing are logged and
                // leave the reported result unchanged.
                if (requestOutputStream != null) {
                    try {
                        requestOutputStream.flush();
                        requestOutputStream.close();
                    } catch (IOException e) {
                        IGPaymentLog.e(TAG,"", e);
                    }
                }
                if (responseInputStream != null) {
                    try {
                        responseInputStream.close();
                    } catch (IOException e) {
                        IGPaymentLog.e(TAG,"", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);

            // Any session, even one whose fields were only partly parsed, counts as success.
            // Otherwise the stored error's enum name, such as "NoConnectionError", is passed as
            // the error text.
            if (this.session != null) {
                sessionCreatorDelegate.sessionCreatorDidCreatePaymentSession(this.session);
            } else  {
                sessionCreatorDelegate.sessionCreatorDidFailCreatingSessionWithError(this.error.name());
            }
        }
    }

}
