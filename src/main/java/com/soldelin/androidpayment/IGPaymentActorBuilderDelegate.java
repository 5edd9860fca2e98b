/*
 * Callbacks reporting whether an actor builder connected to its provider, with error text on
 * failure.
 */
package com.soldelin.androidpayment;

public interface IGPaymentActorBuilderDelegate {

	public abstract void paymentActorBuilderDidConnect();
	public abstract void paymentActorBuilderFailedToConnect(String withError);
}
