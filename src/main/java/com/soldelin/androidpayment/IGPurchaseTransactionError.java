/*
 * Lists the kinds of failure that a purchase transaction can end with.
 */
package com.soldelin.androidpayment;

public enum IGPurchaseTransactionError {
    IGPurchaseTransactionErrorUnknown,
    IGPurchaseTransactionErrorPurchaseFailed,
    IGPurchaseTransactionErrorValidationFailed
}
