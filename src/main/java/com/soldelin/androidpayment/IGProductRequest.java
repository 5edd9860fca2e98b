/*
 * Declares a product lookup: callers set a delegate first, then pass product ids and receive
 * IGRemoteProduct objects or an error text.
 */
package com.soldelin.androidpayment;

public interface IGProductRequest {
    void setProductRequestDelegate(IGProductRequestDelegate delegate);
    void requestValidProductIds(String[] productIdentifiers);

    public interface IGProductRequestDelegate {
        void productRequestDidRetrieveValidProducts(IGRemoteProduct[] products);
        void productRequestDidFailWithError(String error);
    }

}
