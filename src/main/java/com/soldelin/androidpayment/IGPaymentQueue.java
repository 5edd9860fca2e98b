/*
 * Drives payments through a provider. addPayment validates a payment and enqueues it, and the
 * abstract queue starts one payment at a time. As the delegate of each actor, this class moves the
 * payment from session creation or lookup to a purchase transaction and then to finishing.
 * Outcomes are published to registered observers as IGPaymentEvent notifications with the payment
 * as payload. executingTransaction and the abstract queue's current object are the shared state:
 * callbacks read the current payment from the queue. Pending payments reported by the provider are
 * collected in a separate list and announced with IGPaymentQueuePendingPaymentsFound.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.google.IGError;

import java.util.ArrayList;
import java.util.List;

public class IGPaymentQueue implements
        IGPaymentAbstractQueue.IGPaymentAbstractQueueDelegate,
        IGPaymentSessionCreator.IGPaymentSessionCreatorDelegate,
        IGPurchaseTransaction.IGPurchaseTransactionDelegate,
        IGRestorePaymentsExecutor.IGRestorePaymentsExecutorDelegate,
        IGPaymentSessionRequest.IGSessionRequestDelegate {
	
	public enum IGPaymentEvent {
		IGPaymentEventFailed,
		IGPaymentEventPurchased,
		IGPaymentEventFinished,
		IGPaymentQueuePendingPaymentsFound
	};
	
	public enum IGPaymentQueueError {
		IGPaymentQueuePaymentUnknownError,
		IGPaymentQueuePaymentSessionRequestFailed,
		IGPaymentQueuePaymentSessionCreationError
	}
	
	private static final String TAG = IGPaymentQueue.class.getSimpleName();
	/**
	 * Transaction for the running payment. It is null until that payment's session is ready and is
	 * reset when the next payment starts.
	 */
	private IGPurchaseTransaction executingTransaction;
	private IGPaymentAbstractQueue paymentQueue;
	private IGPaymentActorBuilder paymentActorBuilder;
	/**
	 * Restorable payments reported by the provider that have not been re-added or cancelled.
	 */
	private List<IGRestorablePayment> pendingPayments;
	private IGPaymentObservable<IGPaymentEvent, IGPayment> paymentObservables;

	public IGPaymentQueue(IGPaymentActorBuilder actorBuilder) {
		super();
		this.paymentActorBuilder = actorBuilder;
		pendingPayments = new ArrayList<IGRestorablePayment>();
		paymentObservables = new IGPaymentObservable<IGPaymentEvent, IGPayment>();
		paymentQueue = new IGPaymentAbstractQueue(this);
	}
	
	public void addPayment(IGPayment payment) {
        IGPaymentLog.i(TAG, "addPayment()");

		// Throws before enqueueing when a required field is missing, so the queue never receives a
		// payment that failed validation.
		payment.validatePayment();
		
		if (getPendingPayments().contains(payment)){
			/* Discard recalled restorable payments: they are treated as ordinary
			 * payments from now on */
			getPendingPayments().remove(payment);
		}
		// Starts the payment at once when the queue is idle; otherwise it waits behind the current
		// one.
		paymentQueue.addObject(payment);
	}
	
	public void addTarget(IGPaymentObservable.IGPaymentObserver target, IGPaymentEvent paymentEvent) {
		paymentObservables.addTarget(target, paymentEvent);
	}
	
	public void removeTarget(IGPaymentObservable.IGPaymentObserver target, IGPaymentEvent paymentEvent) {
		paymentObservables.removeTarget(target, paymentEvent);
	}
	
	protected void fireEvent(IGPaymentEvent paymentEvent) {
		paymentObservables.fireEvent(paymentEvent);
	}
	
	protected void fireEvent(IGPaymentEvent paymentEvent, IGPayment payment){
		paymentObservables.fireEvent(paymentEvent, payment);
	}
	
	/**
	 * Replaces the list instead of clearing it, so a caller still holding the old list from
	 * getPendingPayments keeps the previous results.
	 */
	public void requestPendingPayments(){
		pendingPayments = new ArrayList<IGRestorablePayment>();
		IGRestorePaymentsExecutor restorePaymentsExecutor = paymentActorBuilder.buildRestorePaymentsExecutor();
		restorePaymentsExecutor.setIGRestorePaymentsExecutorDelegate(this);
		restorePaymentsExecutor.fetchPendingTransactions();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// IGPAYMENTABSTRACTQUEUEDELEGATE
	
	@Override
	public void abstractQueueWantsToStartExecutionOfScheduledObject(IGPayment paymentObject){
        IGPaymentLog.d(TAG,"abstractQueueWantsToStartExecutionOfScheduledObject()");

		// A transaction left from an earlier payment belongs to that payment, not to this one.
		executingTransaction = null;
		// Restorable payments resume through a lookup of their existing session, while plain
		// payments get a new session created.
		if (paymentObject instanceof IGRestorablePayment){
			restoreTransactionWithRestoreablePayment((IGRestorablePayment) paymentObject);
		}
		else
			createNewTransactionWithPayment(paymentObject);
	}
	
	private void createNewTransactionWithPayment(IGPayment payment){
        IGPaymentLog.d(TAG,"createNewTransactionWithPayment()");
		
		IGPaymentSessionCreator paymentSessionCreator = paymentActorBuilder.buildPaymentSessionCreator(this,payment);
		paymentSessionCreator.requestSession();
	}
	
	private void restoreTransactionWithRestoreablePayment(IGRestorablePayment restorablePayment){
		IGPaymentSessionRequest sessionRequest =
                paymentActorBuilder.buildPaymentSessionRequest(this,restorablePayment);
		sessionRequest.requestSession();
	}
	
	private void restoreTransactionWithPurchasedPayment(IGRestorablePayment.IGPurchasedPayment purchasedPayment){
		// Only stores the transaction; no purchase() call follows, so finishPayment is what acts
		// on it.
		executingTransaction = paymentActorBuilder.buildRestorePurchaseTransaction(this,purchasedPayment);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// IGPAYMENTSESSIONCREATORDELEGATE
	
	@Override
	public void sessionCreatorDidCreatePaymentSession(IGPaymentSession paymentSession){
		// Starts the provider purchase. The transaction reports back through the
		// purchaseTransaction callbacks below.
		executingTransaction = paymentActorBuilder.buildPurchaseTransaction(this,paymentSession);
		executingTransaction.purchase();
	}
	
	@Override
	public void sessionCreatorDidFailCreatingSessionWithError(String error)
	{
		IGPayment payment = paymentQueue.getCurrentExecutingObject();
		// Wraps the error text as the reason inside a queue-level session-creation error, which is
		// stored on the payment.
		IGError<String, Object> reason = new IGError<String, Object>(error);
		IGError<IGPaymentQueue.IGPaymentQueueError, String> errorObj = new IGError<IGPaymentQueue.IGPaymentQueueError, String>(IGPaymentQueue.IGPaymentQueueError.IGPaymentQueuePaymentSessionCreationError, reason);

		payment.setError(errorObj);
		notifyError(error, payment);
		// A failed session creation ends the payment here, so the next queued payment starts
		// without a finishPayment call.
		paymentQueue.finishExecutingObject();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// IGSESSIONREQUESTDELEGATE
	
	@Override
	public void sessionRequestDidRetrievePaymentSession(IGPaymentSession paymentSession,
            IGRestorablePayment restorablePayment){
		// A purchased payment gets the session attached and a restore transaction. Any other
		// restorable payment puts its stored receipt and signature on the session and runs a
		// normal purchase transaction.
		if (restorablePayment instanceof IGRestorablePayment.IGPurchasedPayment) {
			IGRestorablePayment.IGPurchasedPayment purchasedPayment = (IGRestorablePayment.IGPurchasedPayment)restorablePayment;
			purchasedPayment.setSession(paymentSession);
			restoreTransactionWithPurchasedPayment(purchasedPayment);
		}
		else {
			paymentSession.setReceiptAndSignature(restorablePayment.getReceiptAsJSON(), restorablePayment.getSignature());
			executingTransaction = paymentActorBuilder.buildPurchaseTransaction(this,paymentSession);
			executingTransaction.purchase();
		}
	}
	
	@Override
	public void sessionRequestDidFailRetrievingSessionWithError(IGError<IGPaymentSessionCreator.SessionCreationError, String> error){
		IGPayment payment = paymentQueue.getCurrentExecutingObject();
		// The queue is not advanced here. The payment stays current with executingTransaction
		// null, so finishPayment finishes it locally.
		IGError<IGPaymentQueueError, IGError> requestFailedError = new IGError<IGPaymentQueueError, IGError>(IGPaymentQueueError.IGPaymentQueuePaymentSessionRequestFailed, (IGError) error);

		payment.setError(requestFailedError);
		fireEvent(IGPaymentEvent.IGPaymentEventFailed, payment);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// IGPURCHASETRANSACTIONDELEGATE
	
	@Override
	public void purchaseTransactionDidValidate(IGPurchaseTransaction sender)
	{
		IGPayment payment = paymentQueue.getCurrentExecutingObject();
		// Fires Purchased but leaves the payment current, so only finishPayment advances the queue
		// afterwards.
		fireEvent(IGPaymentEvent.IGPaymentEventPurchased, payment);
	}
	
	@Override
	public void purchaseTransactionDidFinish(IGPurchaseTransaction purchaseTransaction)
	{
		IGPayment payment = paymentQueue.getCurrentExecutingObject();
		fireEvent(IGPaymentEvent.IGPaymentEventFinished, payment);
		// Finished is fired before the queue advances, so observers still see this payment as the
		// current one.
		paymentQueue.finishExecutingObject();
	}
	
	@Override
	public void purchaseTransactionDidFailWithError(IGError<IGPurchaseTransactionError, Object> error)
	{
		IGPayment payment = paymentQueue.getCurrentExecutingObject();

		// Stores the transaction error on the payment and fires Failed; the payment stays current
		// until finishPayment.
		payment.setError(error);
		fireEvent(IGPaymentEvent.IGPaymentEventFailed, payment);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// finishPayment
	
	public void finishPayment(IGPayment payment) throws Exception {
		finishPayment(payment, true);
	}
	
	/**
	 * With confirm true, the transaction confirms itself and is expected to report
	 * purchaseTransactionDidFinish; with false, or when the payment got no transaction (its
	 * session could not be had), the payment is finished locally at once. Either way the queue
	 * advances only for the current payment, and any other payment is rejected with an exception.
	 */
	public void finishPayment(IGPayment payment, boolean confirm) throws Exception{
		if (payment != paymentQueue.getCurrentExecutingObject()) {
			throw new Exception("Only the current payment can be finished");
		}
		
		// Without a transaction the confirm branch is skipped, and the payment finishes locally
		// with null passed as the sender.
		if (confirm && executingTransaction != null){
			executingTransaction.confirm();
		}
        else
			purchaseTransactionDidFinish(executingTransaction);
	}
	
	public void cancelPayment(IGPayment payment){
		// A restorable payment's receipt is confirmed with the provider before the payment is
		// dropped from the pending list. A plain payment is only removed from that list.
		if (payment instanceof IGRestorablePayment){
			IGRestorablePayment restorablePayment = (IGRestorablePayment)payment;
			
			IGPurchaseConfirmator purchaseConfirmator = paymentActorBuilder.buildPurchaseConfirmator(restorablePayment.getReceiptAsJSON());
			purchaseConfirmator.confirm();
		}
		
		getPendingPayments().remove(payment);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// IGRestorePaymentsExecutorDelegate
	
	@Override
	public void restorePaymentsExecutorDidFailWithError(String error) {
        IGPaymentLog.i(TAG, "restorePaymentsExecutorDidFailWithError: " + error);
		// A failed fetch still fires PendingPaymentsFound so observers learn that the lookup
		// ended; the pending list then holds nothing new.
		fireEvent(IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
	}
	
	@Override
	public void restorePaymentsExecutorWantsToAddPayment(List<IGRestorablePayment> openPurchases) {
		// Appends, so several reports during one request accumulate. The event carries no payload;
		// observers read getPendingPayments instead.
		pendingPayments.addAll(openPurchases);
		fireEvent(IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
	}
	
	private void notifyError(String error, IGPayment payment) {
		IGPaymentLog.e(TAG, "Error communicating with payment system: " + error);
		
		fireEvent(IGPaymentEvent.IGPaymentEventFailed, payment);
	}
	
	public List<IGRestorablePayment> getPendingPayments() {
		return pendingPayments;
	}
}
