package com.soldelin.androidpayment.google.iabadapter;

/**
 * Interface for delegating PurchaseTask events to the respective listeners.
 *
 */
public interface IGIabPurchaseTaskDelegate {

        /**
         * Indicates the completion of a purchase request.
         * @param purchaseData json representation of the purchased product.
         * @param dataSignature signature of the purchase data.
         */
        void purchaseTaskDidFinishPurchaseWithReceiptData(String purchaseData, String dataSignature);

        /**
         * Indicates an error with the purchase request.
         * @param error An error string describing error.
         */
        void purchaseTaskDidFailWithError(String error);
}
