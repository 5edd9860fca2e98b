package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPaymentSessionCreator;

/**
 * IGPaymentSessionCreator mock for unit tests. No logics included in here.
 * 1) When returnSession set - return it as the created session.
 * 2) If sessionCreationError set instead - notify about an error.
 * 3) In case both variables are missing, UnknownError is reported.
 *
 * This mock is not self-sustainable - without setting one of the above variables depending mock results, this mock cannot be properly used.
 */
public class IGPaymentSessionCreatorMock extends IGPaymentSessionCreator {

    private IGPaymentSession returnSession;

    private SessionCreationError sessionCreationError;

    public IGPaymentSessionCreatorMock() {
    }

    /**
     * Passes a null payment on to the superclass constructor.
     */
    public IGPaymentSessionCreatorMock(IGPaymentConfig paymentConfig, IGPaymentSessionCreatorDelegate sessionCreatorDelegate) {
        this(paymentConfig, null, sessionCreatorDelegate);
    }

    public IGPaymentSessionCreatorMock(IGPaymentConfig paymentConfig, IGPayment payment, IGPaymentSessionCreatorDelegate sessionCreatorDelegate) {
        super(paymentConfig, payment, sessionCreatorDelegate);
    }

    @Override
    public IGPaymentSessionCreatorMock createCopyWith(
            final IGPaymentConfig paymentConfig,
            final IGPayment payment,
            final IGPaymentSessionCreatorDelegate sessionCreatorDelegate
    ) {
        final IGPaymentSessionCreatorMock paymentSessionCreator = new IGPaymentSessionCreatorMock(paymentConfig, payment, sessionCreatorDelegate);
        // The error is copied before the session, but requestSession checks the session first, so
        // a copy with both set still reports success.
        paymentSessionCreator.setSessionCreationError(this.sessionCreationError);
        paymentSessionCreator.setReturnSession(this.returnSession);
        return paymentSessionCreator;
    }

    @Override
    public void requestSession() {
        // A set session wins over any error; the error branch runs only when no session is set.
        if (getReturnSession() != null) {
            super.getSessionCreatorDelegate().sessionCreatorDidCreatePaymentSession(getReturnSession());
        } else {
            // Falling back writes UnknownError into the field, so later getSessionCreationError
            // calls return it and copies made afterwards inherit it.
            if (sessionCreationError == null) {
                sessionCreationError = SessionCreationError.UnknownError;
            }
            // The delegate receives the enum constant's name, not the enum itself.
            super.getSessionCreatorDelegate().sessionCreatorDidFailCreatingSessionWithError(sessionCreationError.name());
        }
    }

    public IGPaymentSession getReturnSession() {
        return returnSession;
    }

    public void setReturnSession(final IGPaymentSession returnSession) {
        this.returnSession = returnSession;
    }

    public SessionCreationError getSessionCreationError() {
        return sessionCreationError;
    }

    public void setSessionCreationError(final SessionCreationError sessionCreationError) {
        this.sessionCreationError = sessionCreationError;
    }
}
