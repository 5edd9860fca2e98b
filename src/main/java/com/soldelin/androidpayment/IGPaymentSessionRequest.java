/*
 * Fetches an existing payment session again by its id, for a payment being restored, using an
 * HTTPS GET that carries the session token, and reports the result or an IGError to a delegate.
 * setIGSessionRequestDelegate must be called before requestSession, because both the URL step and
 * the task's completion call the delegate without a null check. The flow mirrors
 * IGPaymentSessionCreator's task, but it sends no body and wraps the error kind in IGError instead
 * of passing its name.
 */
package com.soldelin.androidpayment;

import android.os.AsyncTask;

import com.soldelin.androidpayment.google.IGError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class IGPaymentSessionRequest {
    private IGSessionRequestDelegate sessionRequestDelegate;
    private IGPaymentConfig config;
    private IGRestorablePayment restorablePayment;

    private static final String HTTP_HEADER_TOKEN = "TOKEN";
    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_HEADER_API_VERSION = "API-VERSION";

    /**
     * Leaves config and restorablePayment null, and requestSession needs both of them.
     */
    public IGPaymentSessionRequest() {
    }

    public IGPaymentSessionRequest(IGPaymentConfig config, IGRestorablePayment restorablePayment) {
        this.config = config;
        this.restorablePayment = restorablePayment;
    }

    public void requestSession() {
        // A null URL has already been reported to the delegate by generateRequestURL.
        URL url = this.generateRequestURL();

        if (url != null) {
            new IGPaymentSessionRequest.RequestSessionAsyncTask().execute(url, null, null);
        }
    }

    /**
     * The config turns the restorable payment's session id into a URL. A malformed result is
     * reported to the delegate as UnknownError wrapping an IGError with the exception text, and
     * null is returned.
     */
    private URL generateRequestURL() {
        URL url = null;
        try {
            String urlSequence = this.config.generateRequestSessionURL(this.restorablePayment.getSessionId());
            url = new URL(urlSequence);
        } catch (MalformedURLException e) {
            IGError<String, Object> error = new IGError<String, Object>(e.toString());
            IGError<IGPaymentSessionCreator.SessionCreationError, String> errorObj = new IGError<>(IGPaymentSessionCreator.SessionCreationError.UnknownError, error);
            this.sessionRequestDelegate.sessionRequestDidFailRetrievingSessionWithError(errorObj);
        }
        return url;
    }

    /**
     * A new task is made for each request because an AsyncTask instance can run only once. Its
     * session and error fields carry the background result to onPostExecute on the UI thread.
     */
    private class RequestSessionAsyncTask extends AsyncTask<URL, Void, Void> {
        private IGPaymentSession session;
        private IGPaymentSessionCreator.SessionCreationError error;

        @Override
        protected Void doInBackground(URL... urls) {
            this.error = IGPaymentSessionCreator.SessionCreationError.UnknownError;
            InputStream responseInputStream = null;

            try {
                HttpsURLConnection connection = (HttpsURLConnection) urls[0].openConnection();
                connection.setRequestMethod(HTTP_METHOD_GET);
                connection.setRequestProperty(HTTP_HEADER_API_VERSION, "2.0.0");
                // The restorable payment's token is sent in the TOKEN header with each lookup.
                connection.setRequestProperty(HTTP_HEADER_TOKEN, restorablePayment.getToken());

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    responseInputStream = connection.getInputStream();
                } else {
                    // An answer without a body has no error stream: it stays an UnknownError.
                    responseInputStream = connection.getErrorStream();
                    if (responseInputStream == null) {
                        return null;
                    }
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(responseInputStream));
                String line;
                StringBuilder rawResult = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    rawResult.append(line + "\n");
                }

                // Only a 200 answer is parsed into a session. A 404 and any other status leave
                // session null and error UnknownError, so the delegate sees the same error for all
                // of them.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    JSONObject jsonResult = new JSONObject(rawResult.toString());
                    this.session = new IGPaymentSession(jsonResult);
                } else if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                    this.error = IGPaymentSessionCreator.SessionCreationError.UnknownError;
                }
            } catch (IOException e) {
                this.error = IGPaymentSessionCreator.SessionCreationError.NoConnectionError;
            } catch (JSONException e) {
                // This is raised only by invalid JSON text, because IGPaymentSession logs its own
                // missing-key errors.
                this.error = IGPaymentSessionCreator.SessionCreationError.ParseResponseError;
            } finally {
                // A failure to close is ignored and does not change the result.
                if (responseInputStream != null) {
                    try {
                        responseInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (this.session != null) {
                sessionRequestDelegate.sessionRequestDidRetrievePaymentSession(this.session, restorablePayment);
            } else {
                // Only the error kind is passed here, with no wrapped cause, unlike in the
                // malformed-URL case.
                IGError<IGPaymentSessionCreator.SessionCreationError, String> errorObj = new IGError<>(this.error);
                sessionRequestDelegate.sessionRequestDidFailRetrievingSessionWithError(errorObj);
            }
        }
    }

    public void setIGSessionRequestDelegate(IGPaymentSessionRequest.IGSessionRequestDelegate delegate) {
        this.sessionRequestDelegate = delegate;
    }

    public interface IGSessionRequestDelegate {
        void sessionRequestDidRetrievePaymentSession(IGPaymentSession session,
                                                     IGRestorablePayment restorablePayment);
        void sessionRequestDidFailRetrievingSessionWithError(IGError<IGPaymentSessionCreator.SessionCreationError, String> error);
    }

    public IGPaymentSessionRequest.IGSessionRequestDelegate getSessionRequestDelegate() {
        return this.sessionRequestDelegate;
    }
}
