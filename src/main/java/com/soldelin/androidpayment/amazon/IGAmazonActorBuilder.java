/*
 * Gives no payment actor builder for the Amazon store: defaultInstance ignores its arguments and
 * always returns null.
 */
package com.soldelin.androidpayment.amazon;

import android.app.Activity;

import com.soldelin.androidpayment.IGPaymentActorBuilder;
import com.soldelin.androidpayment.IGPaymentConfig;

public class IGAmazonActorBuilder {

    public static IGPaymentActorBuilder defaultInstance(IGPaymentConfig config, Activity paymentActivity){
        return null;
    }
}
