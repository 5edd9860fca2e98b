package com.soldelin.androidpayment.mock;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPurchaseConfirmator;

/**
 * Purchase consumer mock for unit testing. Simulates proper purchase consumption.
 */
public class IGPurchaseConfirmatorMock implements IGPurchaseConfirmator {

    /**
     * The config is ignored; confirm does nothing, so every confirmation counts as successful.
     */
    public IGPurchaseConfirmatorMock(final IGPaymentConfig paymentConfig) {
    }

    @Override
    public void confirm() {
    }
}
