/*
 * Starts one purchase from its own activity: onStart reads the SKU, extra data and payment
 * configuration from the launching Intent, builds the payment module and hands itself, with a
 * purchase delegate, to the Google Play actor builder. The Play Store result arrives in
 * onActivityResult and is passed to the actor builder, and the delegate forwards success or
 * failure back to the actor builder and closes this activity. paymentModule is set in onStart and
 * read by both later paths, so they rely on onStart having run.
 */
package com.soldelin.androidpayment.google.iabadapter;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentModule;
import com.soldelin.androidpayment.google.IGGooglePlayActorBuilder;

public class StartMarket extends Activity {

        public static final String PURCHASE_SKU = "purchaseSKU";
        public static final String PURCHASE_EXTRA_DATA = "purchaseExtraData";
        public static final String CONFIG_PAYMENT_BACKEND = "paymentBackend";
        public static final String CONFIG_PAYMENT_PROVIDER = "paymentProvider";
        public static final String CONFIG_PUBLIC_KEY = "publicKey";

        private IGPaymentModule paymentModule;

        @Override
        protected void onStart() {
            super.onStart();

            String purchaseSKU = null;
            String purchaseExtraData = null;
            IGPaymentConfig.ConfigPaymentBackend paymentBackend = null;
            IGPaymentConfig.ConfigPaymentProvider paymentProvider = null;
            String publicKey = null;

            Intent activityIntent = this.getIntent();
            if (activityIntent.hasExtra(PURCHASE_SKU)) {
                purchaseSKU = activityIntent.getStringExtra(PURCHASE_SKU);
            }
            if (activityIntent.hasExtra(PURCHASE_EXTRA_DATA)) {
                purchaseExtraData = activityIntent.getStringExtra(PURCHASE_EXTRA_DATA);
            }
            if (activityIntent.hasExtra(CONFIG_PAYMENT_BACKEND)) {
                String paymentBackendString = activityIntent.getStringExtra(CONFIG_PAYMENT_BACKEND);
                // Enum.valueOf needs the exact constant name; an unknown name throws
                // IllegalArgumentException and a null extra throws NullPointerException.
                paymentBackend = IGPaymentConfig.ConfigPaymentBackend.valueOf(paymentBackendString);
            }
            if (activityIntent.hasExtra(CONFIG_PAYMENT_PROVIDER)) {
                String paymentProviderString = activityIntent.getStringExtra(CONFIG_PAYMENT_PROVIDER);
                paymentProvider = IGPaymentConfig.ConfigPaymentProvider.fromXmlName(paymentProviderString);
            }
            if (activityIntent.hasExtra(CONFIG_PUBLIC_KEY)) {
                publicKey = activityIntent.getStringExtra(CONFIG_PUBLIC_KEY);
            }

            // Extras that were absent stay null and are passed into the config as null.
            IGPaymentConfig config = new IGPaymentConfig(paymentProvider, publicKey, paymentBackend, true);
            paymentModule = IGPaymentModule.getModule(this, config);

            // Without a module or a SKU no purchase flow is launched, and nothing here finishes
            // the activity.
            if(paymentModule != null && purchaseSKU != null) {

            	// The cast throws ClassCastException if the module's actor builder is of another
            	// type.
            	IGGooglePlayActorBuilder actorBuilder = (IGGooglePlayActorBuilder) paymentModule.getActorBuilder();

            	actorBuilder.launchPurchaseFlow(this, purchaseSKU, purchaseTaskDelegate, purchaseExtraData);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            // When the actor builder reports the result as handled, the activity finishes;
            // otherwise the result falls through to the default handling.
            boolean handled = this.paymentModule.getActorBuilder().handleActivityResult(requestCode, resultCode, data);

            if (!handled) {

                super.onActivityResult(requestCode, resultCode, data);

            } else {

                finish();
            }

        }

        /**
         * Created along with the activity instance, so it already exists when onStart passes it
         * on; each callback ends the activity after forwarding the result.
         */
        private IGIabPurchaseTaskDelegate purchaseTaskDelegate = new IGIabPurchaseTaskDelegate() {

	    	@Override
	    	public void purchaseTaskDidFinishPurchaseWithReceiptData(String originalJSON, String signature) {
	    		IGGooglePlayActorBuilder actorBuilder =  (IGGooglePlayActorBuilder)paymentModule.getActorBuilder();
	    		actorBuilder.purchaseExecutorDidFinishPurchaseWithReceiptData(originalJSON, signature);
	    		finish();
	    	}

	    	@Override
	    	public void purchaseTaskDidFailWithError(String error) {
	    		IGGooglePlayActorBuilder actorBuilder =  (IGGooglePlayActorBuilder)paymentModule.getActorBuilder();
	    		actorBuilder.purchaseExecutorDidFailWithError(error);
	    		finish();
	    	}
        };

}
