package com.soldelin.androidpayment;

/**
 * A product as the market describes it: its id, name, description, formatted price, expected
 * price in cents and currency code.
 */
public class IGRemoteProduct {

	private String formattedPrice;
	private String productId;
	private String productName;
	private int expectedPriceInCents;
	private String productDescription;
	private String currencyCode;

	/**
	 * The order is formatted price, id, name, cents, description, currency. Swapping two of the
	 * strings still compiles.
	 */
	public IGRemoteProduct(String formattedPrice, String productId, String productName,
			int expectedPriceInCents, String productDescription, String currencyCode) {
		this.formattedPrice = formattedPrice;
		this.productId = productId;
		this.productName = productName;
		this.expectedPriceInCents = expectedPriceInCents;
		this.productDescription = productDescription;
		this.currencyCode = currencyCode;
	}

	public String getProductId() {
		return productId;
	}

	public int getExpectedPriceInCents() {
		return expectedPriceInCents;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
