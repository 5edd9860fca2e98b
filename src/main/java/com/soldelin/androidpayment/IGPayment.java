/*
 * Holds one purchase request: product, developer payload, market, world, player, expected price in
 * cents and currency, plus an error slot that queue callbacks fill when the purchase fails. The
 * seven-argument constructor sets every field. validatePayment checks the required fields before
 * the payment is queued, and the getters expose them to the provider-specific actors.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.google.IGError;

public class IGPayment {
	
	public enum IGPaymentError {
		IGPaymentErrorUnknown,
		IGPaymentErrorInnoPaymentInvalidResponse,
		IGPaymentErrorInnoPaymentNotReachable,
		IGPaymentErrorPaymentProviderNotReachable,
		IGPaymentErrorPaymentProviderInvalidProductId,
		IGPaymentErrorPaymentProviderUnavailableProductId,
		IGPaymentErrorPaymentProviderUserCancelled
	};
	
	private IGProductIdentifier productIdentifier;
	private String developerPayload;
	private String marketIdentifier;
	private String worldIdentifier;
	private String currencyIdentifier;

	/**
	 * The value -1 marks an int field as unset, and validatePayment rejects it. A real player id
	 * or price of -1 therefore cannot be queued, while 0 passes.
	 */
	private  int playerId = -1;
	private  int expectedPriceInCents = -1;
	
	/**
	 * Raw-typed error stored by IGPaymentQueue failure callbacks; it is null until one of them
	 * sets it.
	 */
	private IGError error;
	
	public IGPayment() {
		super();
	}

	public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier) {
		super();
		this.productIdentifier = productIdentifier;
		this.developerPayload = developerPayload;
		this.marketIdentifier = marketIdentifier;
		this.worldIdentifier = worldIdentifier;
		this.playerId = playerId;
		this.expectedPriceInCents = expectedPriceInCents;
		this.currencyIdentifier = currencyIdentifier;
	}
	
	/**
	 * Throws IllegalArgumentException naming the first missing field, checking in declaration
	 * order. developerPayload is the only field allowed to stay null. IGPaymentQueue.addPayment
	 * calls this before enqueueing.
	 */
	protected void validatePayment() {
		if (productIdentifier == null) {
			throw new IllegalArgumentException("Property \"productIdentifier\" must be set");
		}
		if (marketIdentifier == null) {
			throw new IllegalArgumentException("Property \"marketIdentifier\" must be set");
		}
		if (worldIdentifier == null) {
			throw new IllegalArgumentException("Property \"worldIdentifier\" must be set");
		}
		if (playerId == -1) {
			throw new IllegalArgumentException("Property \"playerId\" must be set");
		}
		if (expectedPriceInCents == -1) {
			throw new IllegalArgumentException("Property \"expectedPriceInCents\" must be set");
		}
		if (currencyIdentifier == null) {
			throw new IllegalArgumentException("Property \"currencyIdentifier\" must be set");
		}
	}
	
	public IGProductIdentifier getProductIdentifier() {
		return productIdentifier;
	}
	
	/**
	 * Uses the identifier's toString form. Throws NullPointerException when no identifier was set,
	 * as after the no-argument constructor.
	 */
	public String getProductId() {
		return getProductIdentifier().toString();
	}

	public String getMarketIdentifier() {
		return marketIdentifier;
	}

	public String getWorldIdentifier() {
		return worldIdentifier;
	}

	public int getPlayerId() {
		return playerId;
	}
	
	public int getExpectedPriceInCents() {
		return expectedPriceInCents;
	}
	
	public String getCurrencyIdentifier() {
		return currencyIdentifier;
	}
	
	public String getDeveloperPayload() {
		return developerPayload;
	}

	public IGError getError()
	{
		return error;
	}

	public void setError(IGError error) {
		this.error = error;
	}
}
