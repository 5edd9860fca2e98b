package com.soldelin.androidpayment.google.iabadapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.soldelin.androidpayment.IGPaymentActorBuilderDelegate;
import com.soldelin.androidpayment.IGPaymentLog;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the bound In-app Billing v3 service. Work requested before the service is connected
 * is queued and runs once setup succeeds. The activity it holds is replaced by resume() and
 * cleared by pause().
 */
public class IGIabAdapter {

    // Request code used to launch purchase flow
    public static final int RC_REQUEST = 10001;
    
    // The item type of inapp purchases
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Key for the purchase data
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final int RESPONSE_OK = 0;
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Helper error codes are negative and offset by this value, so -1003 maps to index 3 of
     * IABHELPER_MSGS.
     */
    private static final int ERROR_OFFSET = 1000;
    
    // Constants describing the result of a purchase
    private static final String IAB_MSGS[] = new String[] {
        "0:OK",                                     // BILLING_RESPONSE_RESULT_OK = 0;
        "1:User Canceled",                          // BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
        "2:Unknown",                                // BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
        "3:Billing Unavailable",                    // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
        "4:Item unavailable",                       // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
        "5:Developer Error",                        // BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
        "6:Error",                                  // BILLING_RESPONSE_RESULT_ERROR = 6;
        "7:Item Already Owned",                     // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
        "8:Item not owned"                          // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    };

    /**
     * Indexed by -code - ERROR_OFFSET, so an entry's position must match its code: -1010 is index
     * 10, the last one.
     */
    private static final String IABHELPER_MSGS[] = new String[] {
        "0:OK",                                     // RESULT_OK = 0;
        "-1001:Remote exception during initialization",     // IABHELPER_REMOTE_EXCEPTION = -1001;
        "-1002:Bad response received",                      // IABHELPER_BAD_RESPONSE = -1002;
        "-1003:Purchase signature verification failed",     // IABHELPER_VERIFICATION_FAILED = -1003;
        "-1004:Send intent failed",                         // IABHELPER_SEND_INTENT_FAILED = -1004;
        "-1005:User cancelled",                             // IABHELPER_USER_CANCELLED = -1005;
        "-1006:Unknown purchase response",                  // IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
        "-1007:Missing token",                              // IABHELPER_MISSING_TOKEN = -1007;
        "-1008:Unknown error",                              // IABHELPER_UNKNOWN_ERROR = -1008;
        "-1009:Subscriptions not available/",               // IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
        "-1010:Invalid consumption attempt",                // IABHELPER_INVALID_CONSUMPTION = -1010;
    };

	// Tag for logging info
	private static final String TAG = IGIabAdapter.class.getSimpleName();

	private Activity activity;

	/**
	 * Set only after isBillingSupported succeeds, and cleared by pause(), so the next startSetup()
	 * binds again.
	 */
	private boolean isSetupDone = false;
	/**
	 * Starts true and becomes false only when no service resolves the bind intent. pause() skips
	 * unbinding in that case.
	 */
	private boolean isBillingServiceAvailable = true;
	/**
	 * Guards against a second bindService while one is in flight. Actions queued meanwhile wait
	 * for onServiceConnected.
	 */
	private boolean isConnecting = false;
    /** Keeps track if the intent to start the Play Store was sent to show the purchase flow or dialog box. */
    private boolean isStartingPaymentIntent;

	/**
	 * Null until the service connects, and again after disconnect or pause().
	 */
	private IInAppBillingService iabService;

	private ServiceConnection serviceConnection;

	private IGPaymentActorBuilderDelegate delegate;

	private IGIabPurchaseTaskDelegate purchaseTaskDelegate;

	/**
	 * This list is used, if getSkuDetails etc. is called while we are not
	 * connected to the service. We connect then and perform the actions when
	 * the connection is successful The runnables in this list will be run
	 * sequentially
	 */
	private List<Runnable> performAfterSetup;

	/**
	 * Stores no key. Only the activity and the connection delegate are kept.
	 */
	public IGIabAdapter(Activity activity, String publicKey,
			IGPaymentActorBuilderDelegate delegate) {
		super();
		this.activity = activity;
		performAfterSetup = new ArrayList<Runnable>();
		this.delegate = delegate;
	}

    public void connect() {
        // trigger start Setup to setup the connection
        startSetup();

    }


	/**
	 * This is called, if the connection was successful
	 */
	public void setupTaskDidSetupIabService() {

		// Takes runnables in FIFO order and removes each before running it. A runnable that calls
		// startSetup() again re-enters this loop without running itself twice.
		while (performAfterSetup.size() > 0) {
			IGPaymentLog.d(TAG, "PERFORM AFTER SETUP - SIZE > 0");
			Runnable action = performAfterSetup.get(0);
			performAfterSetup.remove(action);

			action.run();
		}
	}

	/**
	 * This is called, if the connection failed
	 * 
	 * @param error
	 */
	public void setupTaskDidFailWithError(String error) {
		// Queued actions are not discarded here. They stay in performAfterSetup until a later
		// setup succeeds.
		delegate.paymentActorBuilderFailedToConnect(error);
	}

	/**
	 * Establishes connection to the IabService, if necessary
	 */
	public void startSetup() {
		// The first call binds. Calls while setup is done drain the queue right away. Calls while
		// connecting only leave their action queued.
		if (!isSetupDone && !isConnecting) {
			isConnecting = true;
			// prepare service completion listener
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					iabService = null;

					isConnecting = false;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					IGPaymentLog.i(TAG, "onServiceConnected");
					iabService = IInAppBillingService.Stub.asInterface(service);

					String packageName = activity.getPackageName();

					try {
                        // API version 3 must support "inapp". Otherwise setup stays not done and
                        // the bind stays open.
                        int response = iabService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            setupTaskDidFailWithError("Error checking for billing v3 support.");
                            isConnecting = false;
                            return;
                        }
                    } catch (RemoteException e) {
                        IGPaymentLog.e(TAG, "onServiceConnected() RemoteException", e);
                        setupTaskDidFailWithError(e.toString());
                        isConnecting = false;
                        return;
                    }

                    IGPaymentLog.i(TAG, "Iab setup done");
					// Flags are set before draining, so runnables that call startSetup() take the
					// isSetupDone branch instead of binding again. The delegate hears of the
					// connection only after queued work has run.
					isConnecting = false;
					isSetupDone = true;

					setupTaskDidSetupIabService();
					delegate.paymentActorBuilderDidConnect();

				}
			};

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Service intents must be explicit from Android 5.0 on, so the package pins resolution
			// to the Play Store app.
			serviceIntent.setPackage("com.android.vending");
			List<ResolveInfo> list = activity.getPackageManager()
					.queryIntentServices(serviceIntent, 0);
			// Resolution is checked synchronously before binding, so isBillingServiceAvailable is
			// already updated when startSetup() returns.
			if (list == null || list.isEmpty()) {
				// handle error
				IGPaymentLog.i(TAG, "Setup Failed");
				isBillingServiceAvailable = false;
				isConnecting = false;
				setupTaskDidFailWithError("No Service available to handle that Intent.");
			} else {
				IGPaymentLog.i(TAG, "BIND Service");
				activity.bindService(serviceIntent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			}
		} else if (isSetupDone) {
			IGPaymentLog.i(TAG, "setup done");
			setupTaskDidSetupIabService();
		}
	}

	/**
	 * Requests product details for list of products
	 * 
	 * @param productIds
	 *            List of product ids to check
	 * @param delegate
	 *            Delegate for task
	 * @throws RemoteException
	 */
	public void querySkuDetails(final List<String> productIds,
			final IGIabProductRequestTaskDelegate delegate)
			throws RemoteException {

		// The runnable reads iabService when it runs, not when it is queued, so it gets the
		// connection made by this setup.
		performAfterSetup.add(new Runnable() {

			@Override
			public void run() {
				IGPaymentLog.i(TAG, "run querySKUDetails");
				// Create the new task
				IGIabProductRequestTask productRequestTask = new IGIabProductRequestTask(
						activity, iabService, productIds);
				
				productRequestTask.setProductRequestTaskDelegate(delegate);

				// Start the product request task
				// (AsyncTask<params, progress, result>
				productRequestTask.execute(null, null, null);
			}
		});

		startSetup();
	}

	/**
	 * Does the actual purchase
	 * 
	 * @param activity
	 *            Parent activity which called purchase
	 * @param purchaseSKU
	 *            Product information to purchase.
	 * @param delegate
	 *            Payment actor builder call which called purchase
	 * @param extraData
	 */
	public void launchPurchaseFlow(final Activity activity,
			final String purchaseSKU,
			final IGIabPurchaseTaskDelegate delegate, final String extraData) {

		// Kept in a field that the queued runnable and handleActivityResult both read. The most
		// recent caller's delegate receives the result.
		purchaseTaskDelegate = delegate;

		performAfterSetup.add(new Runnable() {

			@Override
			public void run() {
				IGPaymentLog.i(TAG, "IabAdapter launchPurchaseFlow: ");

				try {
					// requests the buy intent to complete the purchase
					Bundle bundle = iabService.getBuyIntent(3,
							activity.getPackageName(), purchaseSKU,
							ITEM_TYPE_INAPP, extraData);

					// Missing RESPONSE_CODE counts as OK; see getResponseCode.
					Object obj = bundle.get(RESPONSE_CODE);
					int responseCode = getResponseCode(obj);

					// Parse the response for purchase
					if (responseCode != BILLING_RESPONSE_RESULT_OK) {
						IGPaymentLog.i(
								TAG,
								"IabAdapter purchase response != null: "
										+ getResponseDesc(responseCode));
						purchaseTaskDelegate
								.purchaseTaskDidFailWithError("" + getResponseDesc(responseCode));
					} else {
						PendingIntent pendingIntent = bundle
								.getParcelable(RESPONSE_BUY_INTENT);

                        // Mark that the Intent was send successfully to open the Play Store.
                        // This keeps the service bound if the Activity gets paused.
                        isStartingPaymentIntent = true;

						// The BUY_INTENT field will contain a PendingIntent to
						// launch the purchase flow. You launch
						// this PendingIntent by calling startIntentSenderForResult.
						activity.startIntentSenderForResult(
								pendingIntent.getIntentSender(), RC_REQUEST,
								new Intent(), 0, 0, 0);

						IGPaymentLog.i(TAG, "started intent sender ");

					}
				} catch (RemoteException e) {
					IGPaymentLog.i(TAG,
							"Purchase task exception: " + e.toString());
					purchaseTaskDelegate
							.purchaseTaskDidFailWithError(e.toString());
				} catch (IntentSender.SendIntentException e) {
					IGPaymentLog.i(TAG,
							"Purchase task exception: " + e.toString());
					purchaseTaskDelegate
							.purchaseTaskDidFailWithError(e.toString());
				}
			}
		});

        // trigger start Setup to setup the connection and run the action
        startSetup();

	}

	/**
	 * Null means OK (0). Integer is taken as is. Long is narrowed with a cast, keeping only its
	 * low 32 bits. Any other type gives 1008, which getResponseDesc renders as "1008:Unknown".
	 */
	public int getResponseCode(Object obj) {
		int ret = BILLING_RESPONSE_RESULT_OK;
		if (obj == null) {
			ret = BILLING_RESPONSE_RESULT_OK; // Bundle with null response code, assume OK
		} else if (obj instanceof Integer) {
			ret = ((Integer) obj).intValue();
		} else if (obj instanceof Long) {
			ret = (int) ((Long) obj).longValue();
		} else {
			ret = 1008;
		}
		return ret;
	}

	/**
	 * Codes of -1000 and below index IABHELPER_MSGS: -1004 gives "-1004:Send intent failed" and
	 * -1011 gives "-1011:Unknown IAB Helper Error". Codes 0 to 8 index IAB_MSGS, and any other
	 * code gives "<code>:Unknown".
	 */
	public static String getResponseDesc(int code) {
		if (code <= -ERROR_OFFSET) {
			int index = -code - ERROR_OFFSET;
			if (index >= 0 && index < IABHELPER_MSGS.length) {
				return IABHELPER_MSGS[index];
			} else {
				return String.valueOf(code) + ":Unknown IAB Helper Error";
			}
		} else if (code < 0 || code >= IAB_MSGS.length) {
			return String.valueOf(code) + ":Unknown";
		} else {
			return IAB_MSGS[code];
		}
	}

	/**
	 * Returns true only for RC_REQUEST. The payment-intent flag is cleared for every request code,
	 * so a later pause() may unbind.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean handled = false;
		
		IGPaymentLog.i(TAG, "handleActivityResult()");
        isStartingPaymentIntent = false;

		if (requestCode == IGIabAdapter.RC_REQUEST) {
			if (data == null) {
				if (purchaseTaskDelegate != null) {
					purchaseTaskDelegate
							.purchaseTaskDidFailWithError("Null data in IAB activity result.");
				}
				handled = true;
			} else {
		
				int responseCode = getResponseCode(data.getExtras().get(
						RESPONSE_CODE));
				String purchaseData = data
						.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
				String dataSignature = data
						.getStringExtra(RESPONSE_INAPP_DATA_SIGNATURE);
	
				// Success needs both the activity result and the billing response to be OK. Every
				// other combination reports a failure to the delegate.
				if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
					
	                // SUCCESS - we got back a purchase
	
	                if (purchaseData == null || dataSignature == null) {
	                    // This is weird.
	                	if(purchaseTaskDelegate != null)
	                	{
	                		purchaseTaskDelegate.purchaseTaskDidFailWithError("IAB returned null purchaseData or dataSignature");
	                		// Returns early only when a delegate exists. Otherwise control falls
	                		// through to handled = true.
	                		return true;
	                	}
	                }
	                else
	                {
						if (purchaseTaskDelegate != null) {
							purchaseTaskDelegate
									.purchaseTaskDidFinishPurchaseWithReceiptData(
											purchaseData, dataSignature);
						}
	                }
				} else if (resultCode == Activity.RESULT_OK) {
					
	                // result code was OK, but in-app billing response was not OK.
	
	                if (purchaseTaskDelegate != null) {
	                    purchaseTaskDelegate.purchaseTaskDidFailWithError(
	                            "Result code was OK but in-app billing response was not OK: " + responseCode);
	                }
				} else if (resultCode == Activity.RESULT_CANCELED) {
					
	                // purchase was canceled
	
	                if (purchaseTaskDelegate != null) {
	                    purchaseTaskDelegate.purchaseTaskDidFailWithError("Purchase canceled - Response: " + responseCode);
	                }
	            }else {
					
					// Purchase failed
					
					if (purchaseTaskDelegate != null) {
	                    purchaseTaskDelegate.purchaseTaskDidFailWithError("Purchase failed. Unknown purchase response. Result code: " + Integer.toString(resultCode));
	                }
	            }
	            
	            // Logged in addition to whichever delegate callback ran above.
	            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
					IGPaymentLog.e(TAG,
							"Purchase failed with response: "
									+ getResponseDesc(responseCode));
	            }
	            
	            handled = true;
	        }
		}
		
		return handled;
	}

    /**
     * Consumes the purchase with the given token, once the connection to the service is set up.
     *
     * @param token the purchase token of the purchase to consume.
     */
   public void consume(final String token) {

	   // The consume response is only logged. No caller is told whether consumption succeeded.
	   performAfterSetup.add(new Runnable() {
			
		   @Override
			public void run() {
				try {
					int response = iabService.consumePurchase(3,
							activity.getPackageName(), token);
					IGPaymentLog.i(TAG, "consume response: " + response);
				} catch (RemoteException e) {
					IGPaymentLog.e(TAG, "consume", e);
				}
			}
		});
   
		startSetup();

	}

    /**
     * Fetches all previously done purchases from the play store. It can return a lot of purchases.
     *
     * @param restorePaymentsTaskDelegate
     *    handles the process after the restore
     */
	public void queryPurchases(final IGIabRestorePaymentsTaskDelegate restorePaymentsTaskDelegate) {

		// Pages through getPurchases with the continuation token. Each page goes to the delegate
		// separately, so it may be called several times and then receive an error after earlier
		// pages.
		performAfterSetup.add(new Runnable() {

			@Override
			public void run() {
				IGPaymentLog.i(TAG, "queryPurchases()");

				String continuationToken = null;

				do {

					try {
						// Checked on every page because pause() clears both fields.
						if (iabService == null || activity == null) {
							restorePaymentsTaskDelegate
									.restorePaymentsTaskDidFailWithError("IabService or Activity is null - cannot restore Payments now");
							return;
						}

						// check for purchased items
						Bundle ownedItems = iabService.getPurchases(3,
								activity.getPackageName(), ITEM_TYPE_INAPP,
								continuationToken);

						// Check for response. If this is not OK, probably
						// user canceled or something else
						Object obj = ownedItems.get(RESPONSE_CODE);

						int responseCode = getResponseCode(obj);
						if (responseCode != RESPONSE_OK) {
							restorePaymentsTaskDelegate
									.restorePaymentsTaskDidFailWithError("getPurchased() failed: "
											+ getResponseDesc(responseCode));
							return;
						}

						if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
								|| !ownedItems
										.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
								|| !ownedItems
										.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
							restorePaymentsTaskDelegate
									.restorePaymentsTaskDidFailWithError("Bundle returned from getPurchases() doesn't contain required fields.");
							return;
						}

						List<String> purchaseDataList = ownedItems
								.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						List<String> signatureList = ownedItems
								.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						List<IGRestorablePayment> paymentList = new ArrayList<IGRestorablePayment>();
						
						// Pairs entries by index, so the signature list is taken to match the
						// purchase data list in length and order.
						for (int i = 0; i < purchaseDataList.size(); i++) {
							String originalJson = purchaseDataList.get(i);
							String signature = signatureList.get(i);
							
							IGRestorablePayment payment = new IGRestorablePayment(originalJson, signature);

							paymentList.add(payment);
						}

						// handle restored payments
						restorePaymentsTaskDelegate.restorePaymentsTaskWantsToAddPayment(paymentList);
						
						// if continuationToken != null,
						// call getPurchases again to get the
						// next set.
						continuationToken = ownedItems
								.getString(INAPP_CONTINUATION_TOKEN);
					} catch (RemoteException e) {
						restorePaymentsTaskDelegate
								.restorePaymentsTaskDidFailWithError(e
										.toString());
						return;
					}

				} while (!TextUtils.isEmpty(continuationToken));
			}
		});

		startSetup();
	}

    /**
     * Stores the current activity, which is used for the service connection.
     */
    public void resume(Activity activity) {
        // Only stores the activity. Binding happens again on the next call that runs startSetup(),
        // since pause() cleared isSetupDone.
        IGPaymentLog.i(TAG, "resume --- startingIntent: " + isStartingPaymentIntent);

        // store the activity, because we don't get any other activity on reconnect
        this.activity = activity;
    }

    /**
     * This should get called from the activity on pause event. If we are currently starting the payment intent
     * we cannot unbind yet, because the play store is currently using the connection for displaying purchases.
     *
     * @return If the connection was closed or not.
     */
    public boolean pause() {
        // While the purchase screen is showing, the binding is kept and false is returned.
        // Otherwise it unbinds and clears state so the next request reconnects.
        boolean didFinish = false;
        if (!isStartingPaymentIntent) {
            IGPaymentLog.i(TAG, "pause - will unbind from service.");

            isSetupDone = false;

            if ((serviceConnection != null) && (activity != null) && (isBillingServiceAvailable)) {
               activity.unbindService(serviceConnection);
            }

            activity = null;
            serviceConnection = null;
            iabService = null;

            didFinish = true;
        }

        return didFinish;
    }

    /**
     * Sets, if we are starting the payment intent to display a purchase dialog.
     *
     * @param isStartingPaymentIntent
     *    is the payment intent now started
     */
    public void setIsStartingPaymentIntent(boolean isStartingPaymentIntent) {
        this.isStartingPaymentIntent = isStartingPaymentIntent;
    }

    /**
     * Checks if a service for the In-app billing is available. It triggers the setup of the
     * connection to the service, if necessary.
     *
     * @return <code>false</code> if no service to handle the billing intent was found,
     * <code>true</code> otherwise.
     */
    public boolean isBillingServiceAvailable() {
        // Triggers setup first, so the first call reports the result of the intent resolution.
        // During a pending bind it returns the previous value.
        startSetup();
        return this.isBillingServiceAvailable;
    }

}
