package com.soldelin.androidpayment.google;

import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.IGRestorePaymentsExecutor;
import com.soldelin.androidpayment.google.iabadapter.IGIabAdapter;
import com.soldelin.androidpayment.google.iabadapter.IGIabRestorePaymentsTaskDelegate;

import java.util.List;

/**
 * <p>
 * The IGGooglePlayRestorePaymentsExecutor class is a specific implementation of
 * {@link IGRestorePaymentsExecutor}. The task is to fetch all pending android transactions.
 * </p>
 * 
 * 
 */
public class IGGooglePlayRestorePaymentsExecutor implements IGRestorePaymentsExecutor, IGIabRestorePaymentsTaskDelegate {

    /**
     * IAB Level 3 Adapter
     */
    private final IGIabAdapter iabAdapter;

    private IGRestorePaymentsExecutorDelegate restorePaymentsExecutorDelegate;

    /**
     * Create an GooglePlayRestorePaymentsExecutor with iab adapter in Use
     * 
     * @param iabAdapter
     *            Iab Level 3 Adapter in Use
     */
    public IGGooglePlayRestorePaymentsExecutor(IGIabAdapter iabAdapter) {
        this.iabAdapter = iabAdapter;
    }

    /**
     * Starts the fetchPendingTransactions Process.
     */
    @Override
    public void fetchPendingTransactions() {
        // Results come back through the two callbacks below.
        iabAdapter.queryPurchases(this);
    }

    /**
     * Set IGRestorePaymentsExecutor Delegate
     * 
     * @param delegate
     *            the delegate implementer
     */
    @Override
    public void setIGRestorePaymentsExecutorDelegate(IGRestorePaymentsExecutorDelegate delegate) {
        this.restorePaymentsExecutorDelegate = delegate;
    }

    /**
     * IabAdapter failed with an error.
     * 
     * @param errorMsg
     *            error description
     */
    @Override
    public void restorePaymentsTaskDidFailWithError(String errorMsg) {
        // Throws NullPointerException if no delegate was set before fetchPendingTransactions.
        this.restorePaymentsExecutorDelegate.restorePaymentsExecutorDidFailWithError(errorMsg);
    }

    /**
     * IabAdapter has fetched transactions.
     * 
     * @param restorablePayments
     *            fetched Payments
     */
    @Override
    public void restorePaymentsTaskWantsToAddPayment(List<IGRestorablePayment> restorablePayments) {
        restorePaymentsExecutorDelegate.restorePaymentsExecutorWantsToAddPayment(restorablePayments);
    }

}
