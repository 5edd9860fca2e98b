/*
 * Declares a single confirm step for a purchase.
 */
package com.soldelin.androidpayment;

public interface IGPurchaseConfirmator {
    void confirm();
}
