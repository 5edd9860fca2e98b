package com.soldelin.androidpayment;

import com.soldelin.androidpayment.google.IGError;
import com.soldelin.androidpayment.google.IGGooglePlayPurchaseConfirmator;

/**
 * Interface for IGPurchaseExecutor.
 * Execute purchase, manage consume purchase and report outcome to delegate, both successfully and on error
 */
public interface IGPurchaseExecutor {

    /**
     * Receives the store receipt and signature after a purchase, or an error when the purchase
     * fails.
     */
    public interface IGPurchaseExecutorDelegate {
        void purchaseExecutorDidFinishPurchaseWithReceiptData(String receiptAsJSON, String receiptSignature);

        void purchaseExecutorDidFailWithError(IGError<IGPurchaseExecutorError, String> error);
    }

    void setExecutorDelegate(IGPurchaseExecutorDelegate delegate);
    void setPaymentSession(IGPaymentSession paymentSession);
    void setPaymentConfig(IGPaymentConfig config);
    void setPurchaseConfirmator(IGGooglePlayPurchaseConfirmator purchaseConfirmator);
    /**
     * Called only after validation has succeeded, to finalise the purchase with the store.
     */
    void confirm();
    void buy();

}
