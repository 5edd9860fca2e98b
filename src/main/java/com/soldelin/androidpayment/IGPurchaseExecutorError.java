package com.soldelin.androidpayment;

/**
 * Failure reasons reported by a purchase executor, wrapped in IGError.
 */
public enum IGPurchaseExecutorError {

    IGPurchaseExecutorErrorUnknown,

    /**
     * Billing is not available for current user
     */
    IGPurchaseExecutorErrorBillingUnavailable,

    /**
     * Existence Error on Store side
     */
    IGPurchaseExecutorErrorItemUnavailable,

    /**
     * The request was malformed on the integration side.
     */
    IGPurchaseExecutorErrorDeveloperError,

    /**
     * A previous purchase is already exit for the current sku
     */
    IGPurchaseExecutorErrorItemAlreadyOwned,

    IGPurchaseExecutorErrorItemNotOwned,

    /**
     * The user aborted the purchase flow.
     */
    IGPurchaseExecutorErrorUserCancelled,
}
