/*
 * Implements the purchase executor contract with empty bodies throughout. Buying and confirming do
 * nothing, and the session, delegate, config and confirmator passed to the setters are discarded.
 * The confirmator setter takes the Google Play confirmator type that the interface declares.
 */
package com.soldelin.androidpayment.amazon;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.google.IGGooglePlayPurchaseConfirmator;

public class IGAmazonPurchaseExecutor implements IGPurchaseExecutor {

    @Override
    public void buy() {

    }

    @Override
    public void setPaymentSession(IGPaymentSession paymentSession) {

    }

    @Override
    public void setExecutorDelegate(IGPurchaseExecutorDelegate executorDelegate) {

    }

    @Override
    public void setPurchaseConfirmator(IGGooglePlayPurchaseConfirmator purchaseConfirmator) {

    }

    @Override
    public void setPaymentConfig(IGPaymentConfig paymentConfig) {

    }

    @Override
    public void confirm() {

    }
}
