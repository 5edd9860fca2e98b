package com.soldelin.androidpayment.controller;

/**
 * These products contain the local descriptions about a product. A box of crowns
 * will normally contain the description how much the player will receive in crowns.
 */
public interface IGLocalProduct {

	/**
	 * The productId for this product.
	 * 
	 * @return The preferred productId
	 */
	String getProductId();

}
