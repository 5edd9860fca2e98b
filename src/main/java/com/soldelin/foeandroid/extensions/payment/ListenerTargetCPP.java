/*
 * Native callbacks through which the payment wrapper passes product lists, purchase results and
 * connection state to native game code. Every method is native, so a matching native
 * implementation has to be loaded before any call, or the JVM throws UnsatisfiedLinkError. The
 * wrapper makes these calls only on the Cocos2d-x GL thread.
 */
package com.soldelin.foeandroid.extensions.payment;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.ArrayList;

public class ListenerTargetCPP {

    public native void onProductList(ArrayList<IGRemoteProduct> remoteProducts);
    public native void onProductListUnavailable();
    
    public native void onDidPurchased(IGPayment payment);
    public native void onDidFailedAsRestoreable(IGPayment payment);
    public native void onDidCompleted(IGPayment payment);
    public native void onDidCancelled();
    
    public native void onPaymentDidFail(IGPayment payment, String errorKey);
    public native void onPaymentDidFinish(IGPayment payment);
    
    public native void onUnkownProductFound(ArrayList<IGRemoteProduct> remoteProducts);
    public native void onUnkownEvent();
    
    public native void onConnectedToService();
    public native void onFailedToConnectToService(String errorMessage);
    
    /**
     * The wrapper fills pendingPayments from the controller's restorable payments and always sends
     * failed empty.
     */
    public native void onPendingPurchasesUpdated(ArrayList<IGRestorablePayment> pendingPayments, ArrayList<IGPayment> failed);
}
