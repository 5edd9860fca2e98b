package com.soldelin.androidpayment.google;

import com.soldelin.androidpayment.IGPaymentLog;
import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.google.iabadapter.IGIabAdapter;

import org.json.JSONObject;

/**
 * 
 * IGGooglePlayPurchaseConfirmator is a specific implementation of
 * {@link IGPurchaseConfirmator}. We can manual control, to consume a purchased item.
 *
 */
public class IGGooglePlayPurchaseConfirmator implements IGPurchaseConfirmator {

	private static final String TAG = IGGooglePlayPurchaseConfirmator.class.getSimpleName();

	private IGIabAdapter iabAdapter;
	private String receiptAsJSON;

	public IGGooglePlayPurchaseConfirmator(IGIabAdapter iabAdapter) {
		this.iabAdapter = iabAdapter;
	}

	/**
	 * confirm consumes a purchased item.
	 */
	@Override
	public void confirm() {
		// A receipt that cannot be parsed gives a null token, which is passed on to consume
		// unchanged.
		iabAdapter.consume(extractTokenFromReceipt());
	}

	/**
	 * extract from the receipt json the token key
	 * 
	 * @return token
	 */
	private String extractTokenFromReceipt() {
		String token = null;
		try {
			JSONObject receiptAsJSON = new JSONObject(getReceiptAsJSON());
			// "token" is preferred, with "purchaseToken" as the fallback; with neither present the
			// result is an empty string.
			token = receiptAsJSON.optString("token", receiptAsJSON.optString("purchaseToken"));
		} catch (Exception e) {
			IGPaymentLog.e(TAG, "extractTokenFromReceipt()", e);
		}
		
		return token;
	}

	// Getter and Setter methods 

	public String getReceiptAsJSON() {
		return receiptAsJSON;
	}

	public void setReceiptAsJSON(String receiptAsJSON) {
		this.receiptAsJSON = receiptAsJSON;
	}

}
