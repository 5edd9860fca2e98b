/*
 * Maps each event key to a list of observers and calls every observer registered for a fired
 * event, passing the event and an optional payload. The map is a ConcurrentHashMap, but each
 * per-event list is a plain ArrayList that is written back with put after changes. fireEvent
 * without a payload passes null.
 */
package com.soldelin.androidpayment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IGPaymentObservable<T, X> {
	public interface IGPaymentObserver<T,X> {
		public void fireEvent(T paymentEvent, X payment);
	}
	
	private ConcurrentHashMap<T, List<IGPaymentObserver>> observers;
	
	@SuppressWarnings("rawtypes")
	public IGPaymentObservable() {
		super();
		observers = new ConcurrentHashMap<T, List<IGPaymentObserver>>();
	}
	
	
	@SuppressWarnings("rawtypes")
	public void addTarget(IGPaymentObserver target, T paymentEvent){
		List<IGPaymentObserver> targets = observers.get(paymentEvent);
		
		// A missing list is created on first registration. A target already registered for this
		// event is not added again, so it is notified once per fire.
		if (targets == null) {
			targets = new ArrayList<IGPaymentObserver>();
		}
		
		if (targets.contains(target) == false){
			targets.add(target);
		}
		
		observers.put(paymentEvent, targets);
	}
	
	@SuppressWarnings("rawtypes")
	public void removeTarget(IGPaymentObserver target, T paymentEvent){
		List<IGPaymentObserver> targets = observers.get(paymentEvent);
		
		if (targets != null) {
			targets.remove(target);
			
			// An event's key is dropped when its last observer is removed, so firing that event
			// afterwards reaches nobody.
			if (targets.size() > 0) {
				observers.put(paymentEvent, targets);
			} else {
				observers.remove(paymentEvent);
			}
		}
	}
	
	public void fireEvent(T paymentEvent) {
		fireEvent(paymentEvent, null);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public void fireEvent(T paymentEvent, X payment) {		
		// Keys are compared by identity, which works for enum keys. Firing an event with no
		// registered observers does nothing.
		for(T event: observers.keySet()) {
			if (event == paymentEvent) {
				List<IGPaymentObserver> targets = observers.get(event);
				
				fireEventToAllTargets(paymentEvent, targets, payment);
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void fireEventToAllTargets(T paymentEvent, List<IGPaymentObserver> targets, X payment){
		for (IGPaymentObserver observer: targets){
			observer.fireEvent(paymentEvent, payment);
		}
	}
}
