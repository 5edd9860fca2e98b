/*
 * Implements confirm() with an empty body, so confirming does nothing.
 */
package com.soldelin.androidpayment.amazon;

import com.soldelin.androidpayment.IGPurchaseConfirmator;

public class IGAmazonPurchaseConfirmator implements IGPurchaseConfirmator {

    @Override
    public void confirm() {

    }
}
