package com.soldelin.androidpayment.google.iabadapter;

import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.List;

/**
 * Receives one call per page of restored purchases, and may receive an error after some pages were
 * already delivered.
 */
public interface IGIabRestorePaymentsTaskDelegate {

	/**
	 * Indicates the completion of a restore request. One or more payments that
	 * can be restored need to get added to the payment queue.
	 * @param restorablePayments 
	 *   List of IGRestorablePayments
	 */
	void restorePaymentsTaskWantsToAddPayment(
			List<IGRestorablePayment> restorablePayments);

	/**
	 * Indicates an error with the restore request.
	 * 
	 * @param error
	 *            An error string describing error.
	 */
	void restorePaymentsTaskDidFailWithError(String error);

}
