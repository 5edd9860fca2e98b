/*
 * Mock validator whose result depends only on failureError: null reports success to the validator
 * delegate, and any other value is reported as the failure. createCopyWith carries failureError
 * into the new instance, so an outcome set up in a test survives when the validator is rebuilt
 * with a new delegate or session. validate reads the delegate from the base class, so the instance
 * that runs validate must have been built with one.
 */
package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseValidator;

/**
 * IGPurchaseValidator mock for unit tests. No logics included in here.
 * 1) When failureError not set, validation passes
 * 2) If failureError set instead - notify about an error.
 */
public class IGPurchaseValidatorMock extends IGPurchaseValidator {

    private String failureError;

    public IGPurchaseValidatorMock() {
    }

    public IGPurchaseValidatorMock(final IGPaymentConfig paymentConfig) {
        // Passes a null delegate and session to the base, so an instance built this way needs a
        // delegate, for example through createCopyWith, before validate is called.
        this(paymentConfig, null, null);
    }

    public IGPurchaseValidatorMock(final IGPaymentConfig paymentConfig, final IGPurchaseValidatorDelegate validatorDelegate, final IGPaymentSession paymentSession) {
        super(paymentConfig, validatorDelegate, paymentSession);
    }

    @Override
    public IGPurchaseValidator createCopyWith(IGPaymentConfig paymentConfig, IGPurchaseValidatorDelegate validatorDelegate, IGPaymentSession paymentSession) {
        final IGPurchaseValidatorMock igPurchaseValidatorMock = new IGPurchaseValidatorMock(paymentConfig, validatorDelegate, paymentSession);
        // Only failureError is copied; the new config, delegate and session come from the
        // arguments.
        igPurchaseValidatorMock.setFailureError(this.failureError);
        return igPurchaseValidatorMock;
    }

    @Override
    public void validate() {
        // Only null means success, so an empty string still counts as a failure.
        if (failureError == null) {
            super.getValidatorDelegate().purchaseValidatorDidValidate();
        } else {
            super.getValidatorDelegate().purchaseValidatorDidFailWithError(failureError);
        }
    }

    public String getFailureError() {
        return failureError;
    }

    public void setFailureError(final String failureError) {
        this.failureError = failureError;
    }
}
