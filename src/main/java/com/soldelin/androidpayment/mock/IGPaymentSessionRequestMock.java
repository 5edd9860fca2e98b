package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPaymentSessionCreator;
import com.soldelin.androidpayment.IGPaymentSessionRequest;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.google.IGError;

/**
 * IGPaymentSessionRequest mock for unit tests. No logics included in here.
 * 1) When returnSession set - return it as the retrieved session.
 * 2) If error set instead - notify about an error.
 * 3) In case both variables are missing, UnknownError is reported.
 *
 * This mock is not self-sustainable - without setting one of the above variables depending mock results, this mock cannot be properly used.
 */
public class IGPaymentSessionRequestMock extends IGPaymentSessionRequest {

    private IGPaymentSession returnSession;

    private IGPaymentSessionCreator.SessionCreationError error;

    /**
     * Separate from the value given to the superclass constructor; stays null until
     * setRestorablePayment is called.
     */
    private IGRestorablePayment restorablePayment;

    public IGPaymentSessionRequestMock(IGPaymentConfig paymentConfig, IGRestorablePayment restorablePayment) {
        super(paymentConfig, restorablePayment);
    }

    @Override
    public void requestSession() {
        IGError<IGPaymentSessionCreator.SessionCreationError, String> sessionCreationError;
        // A set session wins over any error and is delivered together with this mock's own
        // restorablePayment field, which the constructor does not set.
        if (returnSession != null) {
            super.getSessionRequestDelegate().sessionRequestDidRetrievePaymentSession(returnSession, restorablePayment);
        } else {
            // The UnknownError fallback is stored in the field, so getError returns it after the
            // first failed request.
            if (error == null) {
                error = IGPaymentSessionCreator.SessionCreationError.UnknownError;
            }
            // The delegate gets the error wrapped in IGError, unlike the creator mock, which
            // passes only the name.
            sessionCreationError = new IGError<>(error);
            super.getSessionRequestDelegate().sessionRequestDidFailRetrievingSessionWithError(sessionCreationError);
        }
    }

    public IGPaymentSession getReturnSession() {
        return returnSession;
    }

    public void setReturnSession(final IGPaymentSession returnSession) {
        this.returnSession = returnSession;
    }

    public IGRestorablePayment getRestorablePayment() {
        return restorablePayment;
    }

    public void setRestorablePayment(final IGRestorablePayment restorablePayment) {
        this.restorablePayment = restorablePayment;
    }

    public IGPaymentSessionCreator.SessionCreationError getError() {
        return error;
    }

    public void setError(final IGPaymentSessionCreator.SessionCreationError error) {
        this.error = error;
    }
}
