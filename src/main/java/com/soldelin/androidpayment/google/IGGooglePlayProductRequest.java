/*
 * Requests SKU details for a set of product ids from the IAB adapter, which calls back with one
 * JSON string per valid product. Each string is parsed into an IGRemoteProduct and the resulting
 * array goes to the product request delegate. A RemoteException from the query, an error reported
 * by the adapter and a JSON parse error all reach the delegate as productRequestDidFailWithError
 * with a message string. The delegate must be set before requestValidProductIds is called.
 */
package com.soldelin.androidpayment.google;

import android.os.RemoteException;

import com.soldelin.androidpayment.IGPaymentLog;
import com.soldelin.androidpayment.IGProductRequest;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.google.iabadapter.IGIabAdapter;
import com.soldelin.androidpayment.google.iabadapter.IGIabProductRequestTaskDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * IGGooglePlayProductRequest is a implementation for google_play of the product request
 * interface {@link IGProductRequest}. We can query one products or a set of products against
 * the iab adapter.
 *
 */
public class IGGooglePlayProductRequest implements IGProductRequest, IGIabProductRequestTaskDelegate {

	private static final String TAG = IGGooglePlayProductRequest.class.getSimpleName();

	/**
	 * JSON keys read from each SKU detail string returned by the adapter.
	 */
	private static final String TAG_CURRENCY_CODE = "price_currency_code";
	private static final String TAG_EXPECTED_PRICE = "price_amount_micros";
	private static final String TAG_PRICE = "price";
	private static final String TAG_PRODUCT_DESCRIPTION = "description";
	private static final String TAG_PRODUCT_ID = "productId";
	private static final String TAG_PRODUCT_NAME = "title";

	private IGProductRequestDelegate productRequestDelegate;
	private IGIabAdapter iabAdapter;
	private List<Runnable> performAfterConnected;

	public IGGooglePlayProductRequest(IGIabAdapter iabAdapter) {
		this.iabAdapter = iabAdapter;
		performAfterConnected = new ArrayList<Runnable>();
	}

	@Override
	public void setProductRequestDelegate(IGProductRequestDelegate delegate) {
		this.productRequestDelegate = delegate;
	}

	/**
	 * starts the request process using the iab adapter. This method handles the mapping from the
	 * String Array to the query list.
	 */
	@Override
	public void requestValidProductIds(String[] productIds) {
		IGPaymentLog.i(TAG, "requestValidProductIds()");
		
		try {
			// This object is passed as the task delegate, so the results come back through
			// productRequestTaskDelegateDidRetrieveValidProducts or
			// productRequestTaskDelegateDidFailWithError.
			iabAdapter.querySkuDetails(Arrays.asList(productIds), this);
		} catch (RemoteException exception) {
			productRequestDelegate.productRequestDidFailWithError(exception.getLocalizedMessage());
		}
	}

	@Override
	public void productRequestTaskDelegateDidRetrieveValidProducts(List<String> validProducts) {
		IGPaymentLog.i(TAG, "productRequestTaskDelegateDidRetrieveValidProducts size=" + validProducts.size());
		
		// Each list entry is a full JSON document describing one product, not just a bare id.
		IGRemoteProduct[] products = extractValidProducts(validProducts);
		productRequestDelegate.productRequestDidRetrieveValidProducts(products);
	}

	/**
	 * products requested from the google play store will be mapped on remote products.
	 * 
	 * @param validIdsList
	 *            products requested from the google store
	 * @return mapped products
	 */
	private IGRemoteProduct[] extractValidProducts(List<String> validIdsList) {
		IGRemoteProduct[] validProducts = null;

		try {
			// decouple product information
			validProducts = new IGRemoteProduct[validIdsList.size()];
			for (int i = 0; i < validIdsList.size(); i++) {
				String product = validIdsList.get(i);
				IGPaymentLog.i(TAG, "extractValidProducts, product: " + product);
				// A single malformed entry throws and stops the loop, so the delegate gets a
				// failure for the whole batch instead of a partial product list.
				JSONObject productJSON = new JSONObject(product);
				// The opt getters return "" (or 0 for the price) when a key is missing, so missing
				// fields produce empty values rather than an exception.
				String productId = productJSON.optString(TAG_PRODUCT_ID);
				String productDescription = productJSON.optString(TAG_PRODUCT_DESCRIPTION);
				String productName = productJSON.optString(TAG_PRODUCT_NAME);
				String currencyCode = productJSON.optString(TAG_CURRENCY_CODE);
				int priceMicros = productJSON.optInt(TAG_EXPECTED_PRICE);
				String formattedPrice = productJSON.optString(TAG_PRICE);

				// The micro amount is divided by 10000 to get hundredths of the currency unit:
				// 1990000 micros gives 199, and integer division truncates, so 1995000 also gives
				// 199.
				validProducts[i] = new IGRemoteProduct(
						formattedPrice, productId, productName,
						priceMicros / 10000, productDescription, currencyCode);
			}

			productRequestDelegate.productRequestDidRetrieveValidProducts(validProducts);
		} catch (JSONException exception) {
			productRequestDelegate.productRequestDidFailWithError(exception.getLocalizedMessage());
		}
		
		return validProducts;
	}

	@Override
	public void productRequestTaskDelegateDidFailWithError(String errorMessage) {
		IGPaymentLog.i(TAG, "productRequestTaskDelegateDidFailWithError:" + errorMessage);
		// Adapter failures are passed through with their message unchanged.
		productRequestDelegate.productRequestDidFailWithError(errorMessage);
	}
}
