package com.soldelin.androidpayment;

import java.util.List;

/**
 * Executor object for restoring unconfirmed purchases.
 */
public interface IGRestorePaymentsExecutor {

    /**
     * Fetches pending/unconfirmed transactions from store.
     */
    void fetchPendingTransactions();

    /**
     * The delegate receives either the list of pending payments or an error message.
     */
    void setIGRestorePaymentsExecutorDelegate(IGRestorePaymentsExecutorDelegate executorDelegate);

    /**
     * Executor delegate.
     */
	public static interface IGRestorePaymentsExecutorDelegate {
        /**
         * Fetching of pending transactions had failed.
         *
         * @param errorMessage Error description.
         */
		void restorePaymentsExecutorDidFailWithError(String errorMessage);

        /**
         * Called after fetching pending transactions.
         *
         * @param payments List of pending payments to be confirmed.
         */
		void restorePaymentsExecutorWantsToAddPayment(List<IGRestorablePayment> payments);
	}
}
