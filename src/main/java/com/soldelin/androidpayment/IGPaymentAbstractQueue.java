/*
 * Runs payments one at a time. addObject appends a payment unless it is already present. schedule
 * takes the head of the list when nothing is running and hands it to the delegate.
 * finishExecutingObject removes that payment and schedules the next. The list and the current
 * object are shared state, so later payments only start after finishExecutingObject is called for
 * the running one.
 */
package com.soldelin.androidpayment;

import java.util.ArrayList;
import java.util.List;

public class IGPaymentAbstractQueue {
	
	private static final String TAG = IGPaymentAbstractQueue.class.getSimpleName();

	public interface IGPaymentAbstractQueueDelegate {
		abstract void abstractQueueWantsToStartExecutionOfScheduledObject(IGPayment paymentObject);
	}

	private List<IGPayment> scheduledObjects;
	private IGPayment currentExecutingObject;
	private IGPaymentAbstractQueueDelegate queueDelegate;
	
	public IGPaymentAbstractQueue(IGPaymentAbstractQueueDelegate paymentAbstractQueueDelegate) {
		super();

		scheduledObjects = new ArrayList<IGPayment>();
		queueDelegate = paymentAbstractQueueDelegate;
	}
	
	public void addObject(IGPayment paymentObject) {
		// Duplicates are found by equals through List.contains, so re-adding a queued payment
		// neither appends it nor restarts it.
		if (isObjectScheduled(paymentObject) == false) {
			scheduledObjects.add(paymentObject);
			schedule();
		}
	}
	
	public void schedule() {
		IGPaymentLog.d(TAG, "schedule()");


		// The running payment stays at index 0 until it is finished, and new payments are
		// appended, so index 0 is the oldest waiting payment.
		if (currentExecutingObject == null && scheduledObjects.size() > 0) {

			
			currentExecutingObject = scheduledObjects.get(0);
			scheduleNext();
		} else {
			IGPaymentLog.d(TAG, "currentExecutingObject != null");
		}
	}
	
	public void scheduleNext() {
		IGPaymentLog.d(TAG, "startExecuting()");
		if (currentExecutingObject == null) {
			IGPaymentLog.d(TAG, "currentExecutingObject == null");

		} else {
			
			startExecutingObject(currentExecutingObject);
		}
	}

	public void startExecutingObject(IGPayment paymentObject) {
		IGPaymentLog.d(TAG, "startExecuting()");
		queueDelegate.abstractQueueWantsToStartExecutionOfScheduledObject(paymentObject);
	}
	
	public void finishExecutingObject() {
		// Removes by equals. Clearing current before schedule() lets the next head start; with an
		// empty list nothing starts.
		scheduledObjects.remove(currentExecutingObject);
		currentExecutingObject = null;
		schedule();
	}
	
	public boolean isObjectScheduled(IGPayment paymentObject) {
		return scheduledObjects.contains(paymentObject);
	}
	
	public IGPayment getCurrentExecutingObject() {
		return currentExecutingObject;
	}
}
