/*
 * Sends a purchase receipt to the crediting server to be checked, and reports the outcome through
 * a delegate. validate() gets the address from the config. It then starts a background task that
 * builds a JSON body from the session's receipt and signature, POSTs it over HTTPS with the
 * session token as a header, and turns the status code into success or an error kind. The task
 * reads the outer instance's session and delegate. Config, session and delegate must therefore all
 * be set before validate() is called.
 */
package com.soldelin.androidpayment;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class IGPurchaseValidator {

    private static final String TAG = IGPurchaseValidator.class.getSimpleName();

    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";
    private static final String HTTP_HEADER_TOKEN = "TOKEN";

    private static final String HTTP_METHOD_POST = "POST";

    /**
     * Keys of the request body: the receipt JSON goes under data and its signature goes under
     * signature.
     */
    private static final String TAG_DATA = "data";
    private static final String TAG_SIGNATURE = "signature";

    private IGPaymentConfig paymentConfig;
    private IGPaymentSession paymentSession;
    private IGPurchaseValidatorDelegate validatorDelegate;

    /**
     * validate() dereferences the config, and only the other constructors set it.
     */
    public IGPurchaseValidator(){
    }

    /**
     * Delegate and session start null here and must be set through the setters before validate().
     */
    public IGPurchaseValidator(IGPaymentConfig config){
        this(config, null, null);
    }

    public IGPurchaseValidator(IGPaymentConfig config, IGPurchaseValidatorDelegate delegate, IGPaymentSession paymentSession){
        paymentConfig = config;
        setValidatorDelegate(delegate);
        setPaymentSession(paymentSession);
    }

    /**
     * Builds a fresh validator from the arguments alone, so none of this instance's config,
     * delegate or session is carried over.
     */
    public IGPurchaseValidator createCopyWith(IGPaymentConfig config, IGPurchaseValidatorDelegate delegate, IGPaymentSession paymentSession){
        return new IGPurchaseValidator(config, delegate, paymentSession);
    }

    /**
     * When the address is malformed, nothing more happens here, because generateValidatorURL has
     * already told the delegate.
     */
    public void validate(){
        URL url = generateValidatorURL();

        if (url != null) {
            // Runs doInBackground off the UI thread. Results reach the delegate from
            // onPostExecute, or from the worker thread when an I/O error occurs.
            new PurchaseValidatorTask().execute(url, null, null);
        }
    }

    /**
     * Returns null after reporting to the delegate when the config yields a malformed address.
     */
    private URL generateValidatorURL() {
        URL url = null;

        try {
            String address = paymentConfig.generateCreditingURL();
            url = new URL(address);
        } catch (MalformedURLException e) {
            // With the single-argument constructor, the delegate is still null here unless
            // setValidatorDelegate was called first.
            validatorDelegate.purchaseValidatorDidFailWithError(e.getMessage());
        }

        return url;
    }

    public void setPaymentSession(IGPaymentSession paymentSession) {
        this.paymentSession = paymentSession;
    }

    public void setValidatorDelegate(IGPurchaseValidatorDelegate validatorDelegate) {
        this.validatorDelegate = validatorDelegate;
    }

    /**
     * Produces a body such as {"data":..., "signature":...}. On a JSONException it reports to the
     * delegate but still returns whatever keys were already put, and the task sends that.
     */
    private String generateValidatorJSON(){
        JSONObject validatorJSON = new JSONObject();

        try {
            validatorJSON.put(TAG_DATA, paymentSession.getReceiptAsJSON());
            validatorJSON.put(TAG_SIGNATURE, paymentSession.getReceiptSignature());
        } catch (JSONException e) {
            validatorDelegate.purchaseValidatorDidFailWithError(e.getMessage());
        }

        return validatorJSON.toString();
    }

    public IGPurchaseValidatorDelegate getValidatorDelegate() {
        return validatorDelegate;
    }

    /********************  URL Task implementation  ********************/

    public class PurchaseValidatorTask extends AsyncTask<URL, Void, Void> {

        /**
         * Null means the server accepted the receipt; otherwise it holds the kind of failure
         * mapped from the status code.
         */
        private IGPurchaseValidatorError error;
        /**
         * Set when the request threw, so that onPostExecute does not report the failure a second
         * time.
         */
        private boolean requestFailed;

        @Override
        protected Void doInBackground(URL... params) {
            // The body is built on the worker thread from the current session, before any
            // connection is opened.
            String rawData = generateValidatorJSON();

            HttpsURLConnection connection = null;
            DataOutputStream printout = null;
            InputStream inStream = null;

            try {
                // Only the first URL passed to execute is used.
                connection = (HttpsURLConnection)params[0].openConnection();
                connection.setRequestMethod(HTTP_METHOD_POST);
                connection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
                connection.setRequestProperty(HTTP_HEADER_API_VERSION, "2.0.0");
                // The session token travels as a header, not in the body.
                connection.setRequestProperty(HTTP_HEADER_TOKEN, paymentSession.getToken());

                connection.setDoInput(true);
                connection.setDoOutput(true);

                printout = new DataOutputStream(connection.getOutputStream());
                printout.write(rawData.getBytes("UTF-8"));

                // Reading the status code completes the request and waits for the server's answer.
                int statusCode = connection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_ACCEPTED) {
                    // The error body, if the answer has one, is drained so the stream can be
                    // closed; its text is not used afterwards.
                    inStream = connection.getErrorStream();
                }
                if (inStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                    StringBuilder total = new StringBuilder();
                    String currentLine = null;
                    while (true) {
                        currentLine = bufferedReader.readLine();
                        if (currentLine == null)
                            break;
                        total.append(currentLine + "\n");
                    }
                }
                IGPaymentLog.d(TAG, "status code: " + statusCode);
                // Only 202 Accepted counts as success, so a 200 OK falls through to
                // UnexpectedResponse. A 404 maps to SessionNotFound, a 500 maps to
                // ReceiptAlreadyReceived, and a 400 or any other code maps to UnexpectedResponse.
                if(statusCode == HttpURLConnection.HTTP_ACCEPTED){
                    error = null;
                } else if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    error = IGPurchaseValidatorError.IGPurchaseValidatorErrorUnexpectedResponse;
                } else if(statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    error = IGPurchaseValidatorError.IGPurchaseValidatorErrorSessionNotFound;
                } else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    error = IGPurchaseValidatorError.IGPurchaseValidatorErrorReceiptAlreadyReceived;
                } else {
                    error = IGPurchaseValidatorError.IGPurchaseValidatorErrorUnexpectedResponse;
                }
            } catch (IOException e) {
                requestFailed = true;
                // The failure is reported here on the worker thread, using the exception's text,
                // which holds its class name and message.
                validatorDelegate.purchaseValidatorDidFailWithError(e.toString());
            } finally {
                // Closing failures are only logged, so the remaining stream and the connection are
                // still released.
                if(printout != null) {
                    try {
                        printout.flush();
                        printout.close();
                    } catch (IOException e) {
                        IGPaymentLog.e(TAG, "", e);
                    }
                }
                if(inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        IGPaymentLog.e(TAG, "", e);
                    }
                }
                if(connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * Method is called only on UI thread.
         *
         * @param aVoid
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The delegate already heard about this failure from doInBackground.
            if(requestFailed) {
                return;
            }

            if(error == null) {
                validatorDelegate.purchaseValidatorDidValidate();
            } else {
                // The message is the enum constant's name, for example
                // IGPurchaseValidatorErrorSessionNotFound after a 404.
                validatorDelegate.purchaseValidatorDidFailWithError(error.name());
            }
        }
    }

    /********************  IGPurchaseValidatorDelegate interface  ********************/

    public static interface IGPurchaseValidatorDelegate {
        /**
         * Called when validator has successfully validated transaction.
         */
        void purchaseValidatorDidValidate();

        /**
         * Called when validator fails to validate transaction.
         *
         * @param message Error describing message.
         */
        void purchaseValidatorDidFailWithError(String message);
    }

    /**
     * Kinds of server rejection, derived from the response status in doInBackground.
     */
    public enum IGPurchaseValidatorError {
        IGPurchaseValidatorErrorUnexpectedResponse,
        IGPurchaseValidatorErrorSessionNotFound,
        IGPurchaseValidatorErrorReceiptAlreadyReceived
    }
}
