package com.soldelin.androidpayment.controller;

import com.soldelin.androidpayment.IGRemoteProduct;

/**
 * A product contains both a product, that gets retrieved from the app market
 * as well as a local product, which has a description about the item with its cost, appearance and so on...
 * the localProduct describes the appearance of this product
 */
public class IGProduct {

	/**
	 * Both references are stored as given, so either may be null if the caller passed null;
	 * nothing here checks them.
	 */
	private IGLocalProduct localProduct;
	private IGRemoteProduct product;
	
	public IGProduct(IGLocalProduct localProduct, IGRemoteProduct product) {
		super();
		this.localProduct = localProduct;
		this.product = product;
	}
	
	/**
	 * The remote product, that was retrieved from the market
	 */
	public IGRemoteProduct getProduct() {
		return product;
	}

	/**
	 * The local product, this contains the detail information about the crowns you're about to purchase
	 */
	public IGLocalProduct getLocalProduct() {
		return localProduct;
	}
}
