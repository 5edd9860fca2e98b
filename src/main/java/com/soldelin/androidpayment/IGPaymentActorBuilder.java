/*
 * Abstracts one payment provider as a factory for the actors that the queue and module drive:
 * product requests, session creators and session requests, purchase transactions, restore
 * executors, validators and confirmators. It also carries the provider connection lifecycle
 * (connect, pause, and resume with the host Activity). It forwards Activity results to the
 * provider and returns whether the provider consumed them. IGPaymentModule picks the
 * implementation from the configured provider.
 */
package com.soldelin.androidpayment;

import android.app.Activity;
import android.content.Intent;

public interface IGPaymentActorBuilder {

	public IGProductRequest buildProductRequest();
	
	public IGPurchaseTransaction buildPurchaseTransaction(IGPurchaseTransaction.IGPurchaseTransactionDelegate transactionDelegate, IGPaymentSession paymentSession);

	public IGPurchaseExecutor buildPurchaseExecutor(IGPurchaseExecutor.IGPurchaseExecutorDelegate purchaseExecutorDelegate, IGPaymentSession paymentSession);

	public IGPurchaseTransaction buildRestorePurchaseTransaction(IGPurchaseTransaction.IGPurchaseTransactionDelegate transactionDelegate, IGRestorablePayment.IGPurchasedPayment restorePayment);

	public IGPaymentSessionCreator buildPaymentSessionCreator(IGPaymentSessionCreator.IGPaymentSessionCreatorDelegate delegate, IGPayment payment);

	public IGPaymentSessionRequest buildPaymentSessionRequest(IGPaymentSessionRequest.IGSessionRequestDelegate delegate, IGRestorablePayment restorablePayment);
	
	public IGRestorePaymentsExecutor buildRestorePaymentsExecutor();

	public IGPurchaseValidator buildPurchaseValidator(IGPurchaseValidator.IGPurchaseValidatorDelegate purchaseValidatorDelegate, IGPaymentSession paymentSession);

	public IGPurchaseConfirmator buildPurchaseConfirmator(IGPaymentSession paymentSession);

	/**
	 * Builds a confirmator from a stored receipt alone, with no session.
	 * IGPaymentQueue.cancelPayment uses it for restorable payments.
	 */
	public IGPurchaseConfirmator buildPurchaseConfirmator(String receiptAsJSON);

	public boolean isBillingServiceAvailable();

	public void setPaymentActorBuilderDelegate(IGPaymentActorBuilderDelegate delegate);

	public void connect();

	public void pause();

	public void resume(Activity mHostActivity);

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

}
