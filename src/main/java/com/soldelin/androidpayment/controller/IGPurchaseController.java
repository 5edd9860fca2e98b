package com.soldelin.androidpayment.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentActorBuilderDelegate;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentModule;
import com.soldelin.androidpayment.IGPaymentObservable;
import com.soldelin.androidpayment.IGPaymentObservable.IGPaymentObserver;
import com.soldelin.androidpayment.IGPaymentQueue;
import com.soldelin.androidpayment.IGPaymentQueue.IGPaymentEvent;
import com.soldelin.androidpayment.IGPaymentQueue.IGPaymentQueueError;
import com.soldelin.androidpayment.IGProductIdentifier;
import com.soldelin.androidpayment.IGProductRequest;
import com.soldelin.androidpayment.IGProductRequest.IGProductRequestDelegate;
import com.soldelin.androidpayment.IGPurchaseExecutorError;
import com.soldelin.androidpayment.IGPurchaseTransactionError;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller gets registered and its possible to retrieve the instance via registerPurchaseController
 * and getPurchaseController
 * 
 * Make sure you activate pausing and resume. The iab service needs to be disconnected and reconnected
 * when your app is paused and resumed.
 * 
 */
public class IGPurchaseController implements IGProductRequestDelegate, IGPaymentObserver<IGPaymentEvent, IGPayment>, IGPaymentActorBuilderDelegate {

	/**
	 * A list of events that this controller supports for the purchase process.
	 * Register for the events by calling addTarget.
	 */
	public enum IGPurchaseEvent {
	    /// * Unknown purchase event
	    IGPurchaseEventUnknown,
	    /// * The event fires, after requestPurchasableProductsForLocalProducts is executed.
	    ///
	    ///   param          : list containing valid IGProduct items
	    IGPurchaseEventPurchasableProductsUpdated,
	    /// * The event fires, when there were some local products requested, which where not available in the market
	    ///
	    ///   param         : list containing IGLocalProduct items, which are not declared in the market.
	    IGPurchaseEventUnknownProductsFound,
	    /// * The event fires, when the request to retrieve valid products from the market contains an error
	    IGPurchaseEventRequestingProductsFailed,
	    /// * The event fires, after the method requestPendingPurchases found pending purchases
	    ///
	    ///   param         : list containing all pending purchases of the current user. Those purchases can be
	    ///                   continued by the user
	    IGPurchaseEventPendingPurchasesUpdated,
	    /// * The event fires, when in purchase, continuePurchase or cancelPurchase no further interaction is required.
	    IGPurchaseEventCompleted,
	    
	    /// * The event fires, when the premium currency for the current payment was received.
	    IGPurchaseEventFinished,
	    /// * The event fires, when the purchase in the market went through. The controller then waits
	    ///   for the premium currency to arrive.
	    IGPurchaseEventPurchased,
	    /// * The event fires, when there was some error when processing this transaction or the
	    ///   premium currency did not arrive in time.
	    IGPurchaseEventFailed,
	    /// * The event fires, when the payment was rejected but can be continued or cancelled by the user.
	    IGPurchaseEventFailedAsRestorable,
	    /// * The event fires, when the purchase transaction was cancelled by the user.
	    IGPurchaseEventCancelled,

	    /// * This event gets posted when a connection to the market was established
	    IGPurchaseEventConnectedToService,
	    
	    /// * This event gets posted when a connection to the market failed to establish
	    IGPurchaseEventFailedToConnectToService,

	}
	
	private static IGPurchaseController staticInstance;
	private static final String TAG = IGPurchaseController.class.getSimpleName();

	private boolean continuePendingPurchases = false;
	
	private IGPurchaseConfig purchaseConfig;
	
	private boolean productsRequested = false;
	private ArrayList<IGLocalProduct> localProducts;
	private ArrayList<IGProduct> purchasableProducts;
	private double receivePremiumTimeout = 10.0;
	
	/**
	 * The payment module is an abstraction for the marketplace implementation
	 * 
	 * It is created from the config passed to the constructor.
	 */
	private IGPaymentModule module;
	private IGPaymentQueue paymentQueue;
	private IGPayment currentPayment;
	private Timer timerPremiumCurrencyReceived;
	private IGPurchaseEvent notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
	/**
	 * Registers the singleton instance of the PurchaseController. Can only be called once.
	 * @param activity the current activity
	 * @param config The config with the modules name and parameters
	 */
	public static void registerPurchaseController(final Activity activity, final IGPaymentConfig config) {
		// Registering a second time throws. The instance that was created first stays for the
		// whole process.
		if (staticInstance != null) {
			throw new RuntimeException("The purchase controller is already registered. Its only possible to register once.");
		}
		staticInstance = new IGPurchaseController(activity, config);
	}
	
	/**
	 * Gets a reference to the singleton instance of the PurchaseController
	 */
	public static IGPurchaseController getPurchaseController() {
		return staticInstance;
	}


	/**
	 * Creates the payment module for the given config and registers this controller
	 * as delegate of its actor builder.
	 * 
	 * @param activity the current activity. Must be the same as in the onResume method
	 * @param config the config with module name and parameter see IGPaymentConfig
	 */
	public IGPurchaseController(final Activity activity, final IGPaymentConfig config) {
		module = IGPaymentModule.getModule(activity, config);
		// The delegate is registered before any connect call, so connection results always reach
		// this controller.
		module.getActorBuilder().setPaymentActorBuilderDelegate(this);
		paymentObservables = new IGPaymentObservable<IGPurchaseEvent, Object>();
	}
	
	/**
	 * Connects the service.
	 */
	public void connect() {
		module.getActorBuilder().connect();
	}
	
	/**
	 * Delegate methods
	 */

	/**
	 Called by the actor builder if it was connected successfully.
	 */
	public void paymentActorBuilderDidConnect() {
		broadCastEvent(IGPurchaseEvent.IGPurchaseEventConnectedToService);
	}

	/**
	 Called by the actor builder if it could not connect.
	 */
	public void paymentActorBuilderFailedToConnect(String failureMsg) {
		broadCastEvent(IGPurchaseEvent.IGPurchaseEventFailedToConnectToService, failureMsg);
	}

	/**
	 * Events for IGPaymentObservable
	 */
	private IGPaymentObservable<IGPurchaseEvent, Object> paymentObservables;

	/**
	 * Adds an Object as Observer for a specific IGPurchaseEvent.
	 * @param target the object which wants to be observer
	 * @param event event to bind
	 */
	public void addTarget(IGPaymentObserver target, IGPurchaseEvent event) {
		paymentObservables.addTarget(target, event);
	}


	/**
	 * Removes an Object as Observer for an IGPurchaseEvent.
	 * @param target the object which should be removed.
	 * @param event event to unbind
	 */
	public void removeTarget(IGPaymentObserver target, IGPurchaseEvent event) {
		paymentObservables.removeTarget(target, event);
	}


	/**
	 * Broadcast Event to all Observer, binded for that event.
	 * @param event The event to send to all Observers
	 */
	private void broadCastEvent(IGPurchaseEvent event) {
		broadCastEvent(event,null);
	}


	/**
	 * Broadcast Event to all Observer, binded for that event.
	 * @param event The event to send to all Observers
	 * @param param optional Object to send in the Event
	 */
	private void broadCastEvent(IGPurchaseEvent event, Object param) {
		paymentObservables.fireEvent(event, param);
	}

	
	
	/**
	 * Purchase Controller implementation
	 */
	
	
	/**
	 * Method for requesting the purchasableProducts.
	 * Broadcasts IGPurchaseEventPurchasableProductsUpdated with the retrieved items.
	 * On failure IGPurchaseEventRequestingProductsFailed will be broadcast.
	 * 
	 * @param products The local products which should be purchasable
	 */
	public void requestPurchasableProductsForLocalProducts(ArrayList<IGLocalProduct> products) {
		
		productsRequested = true;
		
		localProducts = products;
		
		IGProductRequest productRequest = module.generateProductRequest();
		
		productRequest.setProductRequestDelegate(this);
		
		// The order of the identifiers follows the order of the given products. An empty list
		// sends an empty request.
		String productIdentifiers[] = new String[products.size()];
		
		for (int i=0;i<products.size();i++) {
			productIdentifiers[i] = products.get(i).getProductId();
		}
		
		productRequest.requestValidProductIds(productIdentifiers);
	}
	
	/**
	 * Requests the purchases which were done, but interrupted somehow.
	 * IGPaymentEvent.IGPaymentQueuePendingPaymentsFound will be called if pending payments were found.
	 * To retrieve the pending purchases call getRestorablePayments.
	 */
	public void requestPendingPurchases() {
		
		this.getPaymentQueue().requestPendingPayments();
	}
	
	/**
	 * Will continue an interrupted, potentially restored purchase.
	 * 
	 * It will try continuing an interrupted purchase including server validation.
	 * When the purchase completes, IGPurchaseEventCompleted will be broadcast
	 */
	public void continueInterruptedPurchase() {
		
		if((getRestorablePayments() != null) && (getRestorablePayments().size() > 0)) {
			// While this flag is set, each restorable payment that finishes triggers another
			// pending-payments request, until none remain.
			this.continuePendingPurchases = true;
			
			
			// Only the first pending payment is handled per call. The rest are handled in later
			// rounds through paymentQueueDidFinish.
			currentPayment = this.getRestorablePayments().get(0);
			
			
			this.getPaymentQueue().addPayment(currentPayment);
		}
	}
	
	/**
	 * Cancel an interrupted, potentially restored purchase.
	 * 
	 * When the purchase completes, IGPurchaseEventCompleted will be broadcast
	 */
	public void cancelInterruptedPurchase() {
		
		if((getRestorablePayments() != null) && (getRestorablePayments().size() > 0)) {
			this.continuePendingPurchases = true;
			
			currentPayment = this.getRestorablePayments().get(0);
			
			// Unknown suppresses the outcome broadcast, so cancelling reports only
			// IGPurchaseEventCompleted.
			notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
			this.getPaymentQueue().cancelPayment(currentPayment);
			
			// The finish step is called directly rather than waiting for a queue event, which
			// clears currentPayment and broadcasts Completed at once.
			paymentQueueDidFinish(currentPayment);
		}
	}
	
	/**
	 * Currently does nothing.
	 */
	public void completeFailedPurchase() {
		
	}
	
	/**
	 * Purchases an item, where the product identifier is the productID
	 * when the process does not require more interaction, then IGPurchaseEventCompleted will be broadcast
	 * 
	 * @param product The product to be purchased. IGProduct
	 * @param developerPayload Additional information which will be sent to the crown server for validation
	 * @param config IGPurchaseConfig to use for this transaction. Must not be null
	 * @throws Exception if no config is given
	 */
	@SuppressWarnings("unused")
	public void purchaseProduct(IGProduct product, String developerPayload, IGPurchaseConfig config) throws Exception {
		// The last non-null config is stored and is also used by later calls.
		if(config != null) {
			purchaseConfig = config;
		}
		
		if(config == null) {
			throw new Exception("No config given to purchaseController");
		}
		
		// Only one payment may be in progress at a time. currentPayment is cleared only in
		// paymentQueueDidFinish.
		if(currentPayment != null) {
			throw new IllegalStateException("There is a payment still in progress. Please prevent the user from further purchases");
		}

		// New purchases are blocked while any restorable payment is waiting to be continued or
		// cancelled.
		if(! this.getRestorablePayments().isEmpty()) {
			throw new IllegalStateException("You'll need to process pending purchases with continue or cancel payment first");
		}
		
		IGProductIdentifier concreteProductIdentifier = new IGProductIdentifier(product.getProduct().getProductId());
		
		currentPayment = new IGPayment(concreteProductIdentifier,
											developerPayload,
											purchaseConfig.getMarket(), 
											purchaseConfig.getWorld(), 
											purchaseConfig.getPlayerId(),
											product.getProduct().getExpectedPriceInCents(),
											product.getProduct().getCurrencyCode()
											);
		
		// The outcome event is reset here; the failure, finish or timeout paths set it before the
		// queue reports Finished.
		notifyEvent = IGPurchaseEvent.IGPurchaseEventUnknown;
		this.getPaymentQueue().addPayment(currentPayment);
	}

	/**
	 * Called when the game client received a message that premium currency (crowns)
	 * was successfully granted. If it matches the current payment, the payment gets finished.
	 * @param externalIdentifier the external product identifier the currency was granted for
	 */
	public void didReceivePremiumCurrencyForProductWithExternalProductIdentifier(String externalIdentifier) {
		
		Boolean matches = false;
		String productIdWithoutItemId;
		
		// This is the expected identifier of the payment in progress, and it is compared with the
		// one the currency was granted for.
		productIdWithoutItemId = externalProductIdentifierForPayment(currentPayment);
		
		// The check is a prefix match, so an identifier that is only the start of the current
		// payment's identifier also counts as a match. If there is no current payment, the call on
		// the next line is made with null.
		if(productIdWithoutItemId.startsWith(externalIdentifier)) {
			matches = true;
		}
		
		if(matches) {
			if(timerPremiumCurrencyReceived != null) {
				timerPremiumCurrencyReceived.cancel();
			}
			
			try {
				// This must be set before finishPayment, because the Finished event from the queue
				// makes paymentQueueDidFinish broadcast whatever notifyEvent holds at that moment.
				notifyEvent = IGPurchaseEvent.IGPurchaseEventFinished;
				this.getPaymentQueue().finishPayment(currentPayment);

			} catch (Exception e) {
				Log.d(TAG, "Failed to finish payment due to:"+e.toString());
			}
		}
	}
	
	
	/**
	 * Builds the external product identifier for the given IGPayment, read from the
	 * receipt for restorable payments, otherwise from the payment's product identifier.
	 * 
	 * @param payment
	 */
	public String externalProductIdentifierForPayment(IGPayment payment) {
		boolean shouldUseSimpleName = false;
		String externalProductIdentifier = null;
		
		if(payment instanceof IGRestorablePayment) {
			IGRestorablePayment restorablePayment = (IGRestorablePayment)payment;
			
			try {
				// If the receipt cannot be parsed, the identifier stays null and is then passed to
				// IGProductIdentifier as null.
				externalProductIdentifier = new JSONObject(restorablePayment.getReceiptAsJSON()).getString("productId");
				
			} catch (JSONException e) {
				Log.d("purchaseController", e.toString());
			}
			
		}else if(shouldUseSimpleName == true) {
			externalProductIdentifier = payment.getProductIdentifier().toStringIncludingSuffix();
			
		}else {
			externalProductIdentifier = payment.getProductIdentifier().toStringIncludingSuffix();
		}
		
		IGProductIdentifier productIdentifier = new IGProductIdentifier(externalProductIdentifier);
		
		return productIdentifier.toStringIncludingSuffix();
	}
	
	

	/**
	 * Used to redirect activity results in android to this handler so
	 * the iab purchase controller module can handle it.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return module.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Product Request Delegate Implementation
	 */
	
	/**
	 * Gets invoked with the valid products retrieved from the market
	 * @param validProducts
	 */
	public void productRequestDidRetrieveValidProducts(IGRemoteProduct[] validProducts) {
		
		// Results that arrive without an outstanding request are ignored. The flag is cleared so
		// that only the first reply per request is handled.
		if(productsRequested) {
			productsRequested = false;
			
			ArrayList<IGProduct> purchasables = new ArrayList<IGProduct>();
			
			ArrayList<IGLocalProduct> availableProducts = new ArrayList<IGLocalProduct>();
			
			for (IGRemoteProduct iteratedProduct : validProducts) {
				
				// Market products with no matching local product are dropped and never become
				// purchasable.
				IGLocalProduct correspondingLocalProduct = localProductForProductIdentifier(iteratedProduct.getProductId());
				
				if (correspondingLocalProduct != null) {
					IGProduct purchasableProduct = new IGProduct(correspondingLocalProduct,iteratedProduct);
					
					purchasables.add(purchasableProduct); 

					availableProducts.add(correspondingLocalProduct);

				}
			}


			purchasableProducts = purchasables;
			
			broadCastEvent(IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated,purchasableProducts);
			
			
			// What remains here is the set of requested local products that the market did not
			// return. The removal relies on the equals method of the local products.
			ArrayList<IGLocalProduct> unknownLocalProducts = new ArrayList<IGLocalProduct>();
			unknownLocalProducts.addAll(localProducts);
			unknownLocalProducts.removeAll(availableProducts);
			
			if (unknownLocalProducts.size() > 0) {
				broadCastEvent(IGPurchaseEvent.IGPurchaseEventUnknownProductsFound,unknownLocalProducts);
			}
		}
	}
	
	/**
	 * Finds the requested local product with the given identifier, or null if there is none.
	 */
	private IGLocalProduct localProductForProductIdentifier(String productIdentifier) {
		// If no request has been made yet, localProducts is null and this loop throws.
		for (IGLocalProduct iteratedProduct: this.localProducts) {
			if (productIdentifier.equals(iteratedProduct.getProductId())) {
				return iteratedProduct;
			}
		}
		
		return null;
	}

	/**
	 * Gets invoked when the task fails for some reason. The reason in this case will be complete failure
	 * The failureReason contains some kind of error
	 * @param failureReason
	 */
	public void productRequestDidFailWithError(String failureReason) {
		
		if(productsRequested) {
			productsRequested = false;
			
			broadCastEvent(IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
		}
	}
	
	/**
	 * IGPayment Observer delegate
	 */
	public void fireEvent(final IGPaymentEvent event,final IGPayment param) {
		switch (event) {
			case IGPaymentEventPurchased:
				paymentQueueDidPurchase(param);
				break;
			case IGPaymentEventFailed:
				paymentQueueDidFailed(param);
				break;
			case IGPaymentEventFinished:
				paymentQueueDidFinish(param);
				break;
			case IGPaymentQueuePendingPaymentsFound:
				paymentQueueDidFoundPendingPurchases();
				break;
			default:
				break;
		}
		
	}

		/**
	 * After a purchase, waits a limited time for the premium currency to arrive.
	 * 
	 * @param payment
	 */
	private void paymentQueueDidPurchase(IGPayment payment) {
		
		if(payment == currentPayment) {
			// wait for the premium currency to arrive
			startWaitingForCrowns();
			
			broadCastEvent(IGPurchaseEvent.IGPurchaseEventPurchased,payment);
		}
	}
	
	/**
	 * Picks the event to notify for a failed payment and finishes it.
	 * Restorable failures are finished without confirmation.
	 * @param payment
	 */
	private void paymentQueueDidFailed(IGPayment payment) {
		
		// Events for payments other than the current one are ignored here and in the other queue
		// handlers.
		if(payment == currentPayment) {

			boolean finishPayment = true;
			
			notifyEvent = IGPurchaseEvent.IGPurchaseEventFailed;
			
			if(payment.getError() != null) {
				
				// A purchase failure that the user cancelled is reported as Cancelled instead of
				// Failed.
				if(payment.getError().getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed) {
					if(payment.getError().getFailureReason() != null) {
						if(payment.getError().getFailureReason().getErrorCode() == IGPurchaseExecutorError.IGPurchaseExecutorErrorUserCancelled) {
							notifyEvent = IGPurchaseEvent.IGPurchaseEventCancelled;
						}
					}
				}
			}
			
			if(payment.getError() != null) {
				// When validation fails or the session request fails, the payment is marked as
				// restorable, and false is passed as the second argument to finishPayment.
				if(payment.getError().getErrorCode() == IGPurchaseTransactionError.IGPurchaseTransactionErrorValidationFailed) {
					notifyEvent = IGPurchaseEvent.IGPurchaseEventFailedAsRestorable;
					
					finishPayment = false;
				}
			}
			
			if(payment.getError() != null) {
				if(payment.getError().getErrorCode() == IGPaymentQueueError.IGPaymentQueuePaymentSessionRequestFailed) {
					notifyEvent = IGPurchaseEvent.IGPurchaseEventFailedAsRestorable;
					
					finishPayment = false;
				}
			}
			
			if(payment.getError() != null) {
				// A session creation error also passes false to finishPayment, but it is still
				// reported as Failed.
				if(payment.getError().getErrorCode() == IGPaymentQueueError.IGPaymentQueuePaymentSessionCreationError) {
					finishPayment = false;
				}
			}
			
			try {
				this.getPaymentQueue().finishPayment(payment, finishPayment);
			} catch (Exception e) {
				Log.d("purchaseController", e.toString());
			}
		}
	}
	
	/**
	 * Method that contains the final finishing implementation for both
	 * @param payment
	 */
	private void paymentQueueDidFinish(IGPayment payment) {
		if(payment == currentPayment) {
			// currentPayment is cleared before broadcasting, so observers can start a new purchase
			// from inside the Completed handler.
			currentPayment = null;
			
			// Unknown means the outcome is not announced, but Completed is always broadcast.
			if (notifyEvent != IGPurchaseEvent.IGPurchaseEventUnknown) {
				broadCastEvent(notifyEvent, payment);
			}
			
			broadCastEvent(IGPurchaseEvent.IGPurchaseEventCompleted);
			
			if(payment instanceof IGRestorablePayment) {
				if((this.continuePendingPurchases == true) ) {
					
					// As long as more restorable payments remain, the pending payments are fetched
					// again so that the chain can continue.
					if(this.getRestorablePayments().size() > 0) {
						this.requestPendingPurchases();
					}else {
						this.continuePendingPurchases = false;
					}
				}
			}
		}
	}
	
	private void paymentQueueDidFoundPendingPurchases() {
		
		broadCastEvent(IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated, getRestorablePayments());
	}
	
	/**
	 * When the timer times out the premium currency didn't arrive. we can assume the transaction
	 * to be failed and finish it
	 */
	private void startWaitingForCrowns() {
		
		// The cast binds before the multiplication, so a fractional timeout is cut to whole
		// seconds first. For example, 10.0 gives 10000 ms, and 2.5 would give 2000 ms.
		long timeoutInMS = (long) receivePremiumTimeout * 1000;
		
		// Only one timer is kept at a time. A new purchase replaces any earlier wait, so a stale
		// timeout cannot finish the new payment.
		if(timerPremiumCurrencyReceived != null) {
			timerPremiumCurrencyReceived.cancel();
		}
		
		timerPremiumCurrencyReceived = new Timer();
		// TimerTask runs on the Timer's own thread, not the caller's thread. This means the
		// timeout handler and the queue callbacks may run on different threads.
		timerPremiumCurrencyReceived.schedule(new TimerTask() {
			
			@Override
			public void run() {
				waitingForCrownsDidTimeout();
			}
		}, timeoutInMS);
	}
	
	private void waitingForCrownsDidTimeout() {

		try {
			// When the currency has not arrived in time, the payment is finished and reported as
			// Failed, not Finished.
			notifyEvent = IGPurchaseEvent.IGPurchaseEventFailed;
			this.getPaymentQueue().finishPayment(currentPayment);

		} catch (Exception e) {
			Log.d(TAG, "Finish payment timeout");
		}
	}
	
	/**
	 * Passes the pause on to the module.
	 */
	public void onPause() {
		if(module != null) {
			module.onPause();
		}
	}
	
	/**
	 * Passes the resume with the current activity on to the module.
	 */
	public void onResume(Activity activity) {
		if(module != null) {
			module.onResume(activity);
		}
	}
	
	
	
	/**
	 * The purchaseController handles its own paymentqueue
	 */
	protected IGPaymentQueue getPaymentQueue() {
		
		if(paymentQueue == null) {

			// The controller subscribes to the queue only once, the first time the queue is used.
			// All queue access must go through this method so that the events reach fireEvent.
			paymentQueue = module.getPaymentQueue();

			paymentQueue.addTarget(this, IGPaymentEvent.IGPaymentEventFinished);
			paymentQueue.addTarget(this, IGPaymentEvent.IGPaymentEventPurchased);
			paymentQueue.addTarget(this, IGPaymentEvent.IGPaymentEventFailed);
			paymentQueue.addTarget(this, IGPaymentEvent.IGPaymentQueuePendingPaymentsFound);
		}
			
		return paymentQueue;
	}

	/**
	 * List of pending payments that has been retrieved but not handled yet.
	 * 
	 * @return
	 */
	public List<IGRestorablePayment> getRestorablePayments() {
		return this.getPaymentQueue().getPendingPayments();
	}
}
