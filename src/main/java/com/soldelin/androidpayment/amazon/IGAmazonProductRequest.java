/*
 * Implements the product request contract with empty methods, so the delegate is not stored and
 * product id requests have no effect.
 */
package com.soldelin.androidpayment.amazon;

import com.soldelin.androidpayment.IGProductRequest;

public class IGAmazonProductRequest implements IGProductRequest {

    @Override
    public void setProductRequestDelegate(IGProductRequestDelegate requestDelegate) {

    }

    @Override
    public void requestValidProductIds(String[] productIds) {

    }
}
