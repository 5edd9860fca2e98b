/*
 * Mock purchase executor that always simulates a successful purchase: buy reports a fixed receipt
 * and signature to the delegate, and confirm forwards to the stored confirmator. The setters hold
 * the state these calls use, so setExecutorDelegate must run before buy and setPurchaseConfirmator
 * before confirm. The payment session is ignored, and the config is only kept so getPaymentConfig
 * can return it.
 */
package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.google.IGGooglePlayPurchaseConfirmator;

/**
 * Google Play specific purchase executor mock for unit testing. Simulates a successful purchase.
 */
public class IGPurchaseExecutorMock implements IGPurchaseExecutor {

    private IGPaymentConfig paymentConfig;

    private IGPurchaseConfirmator confirmator;

    private IGPurchaseExecutorDelegate delegate;

    public IGPurchaseExecutorMock() {
    }

    @Override
    public void buy() {
        // The receipt and signature are fixed literals, so every call reports the same success; a
        // NullPointerException follows if no delegate was set.
        this.delegate.purchaseExecutorDidFinishPurchaseWithReceiptData("receiptJson", "receiptSignature");
    }

    @Override
    public void confirm() {
        // Needs setPurchaseConfirmator to have been called first, because the field starts as
        // null.
        this.confirmator.confirm();
    }

    @Override
    public void setPaymentSession(final IGPaymentSession paymentSession) {
        // We don't need this
    }

    @Override
    public void setExecutorDelegate(final IGPurchaseExecutorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setPurchaseConfirmator(final IGGooglePlayPurchaseConfirmator confirmator) {
        // Takes the Google Play confirmator but stores it as the general interface, which is all
        // that confirm needs.
        this.confirmator = confirmator;
    }

    @Override
    public void setPaymentConfig(final IGPaymentConfig paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    public IGPaymentConfig getPaymentConfig() {
        return paymentConfig;
    }
}
