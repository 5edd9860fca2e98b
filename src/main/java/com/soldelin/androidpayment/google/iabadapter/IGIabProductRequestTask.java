/*
 * Fetches product details off the main thread: the constructor copies the requested ids,
 * doInBackground asks the billing service for their details as in-app items under API version 3,
 * and each outcome reaches the delegate as either a list of detail strings or an error text. The
 * delegate is called without a null check, so setProductRequestTaskDelegate must run before
 * execute.
 */
package com.soldelin.androidpayment.google.iabadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class IGIabProductRequestTask extends AsyncTask<Void, Void, Void> {

	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private IGIabProductRequestTaskDelegate productRequestTaskDelegate;
	private final IInAppBillingService iabService;
	private final Context ctx;
	private ArrayList<String> availableProductIds;
	
	public IGIabProductRequestTask(Context ctx, IInAppBillingService iabService, List<String> productIds) {
		// Copied into an ArrayList because Bundle.putStringArrayList takes only that type; a null
		// productIds list throws a NullPointerException here.
		this.availableProductIds = new ArrayList<String>(); 
		for(String productID: productIds) { 
			this.availableProductIds.add(productID);
		}
		this.iabService = iabService;
		this.ctx = ctx;
	}
	
	public void setProductRequestTaskDelegate(IGIabProductRequestTaskDelegate productRequestTaskDelegate) {
		this.productRequestTaskDelegate = productRequestTaskDelegate;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, this.availableProductIds);

			// Neither value is checked in the constructor, so a task built with a null service or
			// context reports a failure here instead of throwing.
			if (iabService == null || ctx == null) {
				productRequestTaskDelegate
						.productRequestTaskDelegateDidFailWithError("IabService or Activity is null - cannot restore Payments now");
				return null;
			}
			Bundle skuDetails = iabService.getSkuDetails(3,
					ctx.getPackageName(), IGIabAdapter.ITEM_TYPE_INAPP,
					querySkus);

			// Without a details list, the raw response code is reported as text, for example "4".
			// Execution then continues, so responseList below is null and the delegate also gets
			// the generic failure.
			if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
				// No response - possibly the error code
				Object obj = skuDetails.get(IGIabAdapter.RESPONSE_CODE);
				if(obj != null) {
					productRequestTaskDelegate
						.productRequestTaskDelegateDidFailWithError(String.valueOf(obj));
				}
			}

			ArrayList<String> responseList = skuDetails
					.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if(responseList != null && !responseList.isEmpty()) {
                productRequestTaskDelegate
                        .productRequestTaskDelegateDidRetrieveValidProducts(responseList);
            }else
            {
                productRequestTaskDelegate
                        .productRequestTaskDelegateDidFailWithError("ProductRequestTask did not retrieve valid product IDs");
            }

		} catch (RemoteException e) {
			productRequestTaskDelegate
					.productRequestTaskDelegateDidFailWithError(e.toString());
		}

		return null;
	}
}
