/*
 * Process-wide entry point that selects the provider's actor builder from the config and owns the
 * single payment queue built on that builder. getModule creates the instance on the first call.
 * Later calls only resume the builder with the new Activity and ignore the config passed then.
 * Activity lifecycle calls and results are forwarded to the builder, and onDestroy drops the
 * singleton so the next getModule builds a fresh one.
 */
package com.soldelin.androidpayment;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.amazon.IGAmazonActorBuilder;
import com.soldelin.androidpayment.google.IGGooglePlayActorBuilder;

public final class IGPaymentModule {
	private static IGPaymentModule instance;

	private IGPaymentActorBuilder paymentActorBuilder;
	private IGPaymentQueue paymentQueue;

	private static final String TAG = IGPaymentModule.class.getSimpleName();

	private IGPaymentModule(Activity paymentActivity, IGPaymentConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("Config may not be null!");
		}

		// Only GooglePlay and Amazon get a builder; Mock, or any other provider, reaches the
		// exception branch.
		if (config.getConfigPaymentProvider() == IGPaymentConfig.ConfigPaymentProvider.GooglePlay) {
			paymentActorBuilder = IGGooglePlayActorBuilder.defaultInstance(config, paymentActivity);
		} else if (config.getConfigPaymentProvider() == IGPaymentConfig.ConfigPaymentProvider.Amazon) {
			paymentActorBuilder = IGAmazonActorBuilder.defaultInstance(config, paymentActivity);
		} else {
			throw new IllegalArgumentException("No such PaymentProvider");
		}

		// The queue receives the same builder, so every actor it creates uses the selected
		// provider.
		paymentQueue = new IGPaymentQueue(paymentActorBuilder);
	}

	public static IGPaymentModule getModule(Activity paymentActivity, IGPaymentConfig config) {
		if (instance == null) {
			IGPaymentLog.d(TAG, "getModule new Instance");
			instance = new IGPaymentModule(paymentActivity, config);
		} else {
			IGPaymentLog.d(TAG, "getModule existing instance");
			instance.onResume(paymentActivity);
		}

		return instance;
	}

	public IGPaymentActorBuilder getActorBuilder() {
		return paymentActorBuilder;
	}

	public IGProductRequest generateProductRequest() {
		return paymentActorBuilder.buildProductRequest();
	}

	/**
	 * Builds a fresh product request on each call, so each delegate gets its own request.
	 */
	public void requestValidProductsForIds(String[] ids, IGProductRequest.IGProductRequestDelegate productRequestDelegate) {

		IGProductRequest productRequest = paymentActorBuilder.buildProductRequest();
		productRequest.setProductRequestDelegate(productRequestDelegate);
		productRequest.requestValidProductIds(ids);
	}

	public IGPaymentQueue getPaymentQueue() {
		return paymentQueue;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return paymentActorBuilder.handleActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		paymentActorBuilder.pause();
	}

	public void onResume(Activity mHostActivity) {
		paymentActorBuilder.resume(mHostActivity);
	}

	public void onDestroy() {
		instance = null;
	}
}
