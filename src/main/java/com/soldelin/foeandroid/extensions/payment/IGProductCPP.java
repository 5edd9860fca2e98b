/*
 * Local product that holds only an id string, set by the payment wrapper before it asks the
 * controller for products.
 */
package com.soldelin.foeandroid.extensions.payment;

import com.soldelin.androidpayment.controller.IGLocalProduct;

public class IGProductCPP implements IGLocalProduct {

    private String productID;
    
    public void setProductId(String val) {
        this.productID = val;
    }
    
    @Override
    public String getProductId() {
        return this.productID;
    }
}
