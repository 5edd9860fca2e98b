/*
 * Connects native game code to a purchase controller library. One lazily created instance forwards
 * lifecycle, connection and purchase calls to the controller, and sends the controller's purchase
 * events back to native code through ListenerTargetCPP. The order of calls matters: init stores
 * the controller that every forwarding method uses, and addTarget creates the listener and
 * subscribes this object to each event type. Events arrive in fireEvent and are re-posted to the
 * Cocos2d-x GL thread. There the product list is cached by local product id for purchaseProduct,
 * and restorable payments are rebuilt from their receipt JSON and the stored purchase config
 * before being passed on.
 */
package com.soldelin.foeandroid.extensions.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentObservable;
import com.soldelin.androidpayment.IGProductIdentifier;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.controller.IGLocalProduct;
import com.soldelin.androidpayment.controller.IGProduct;
import com.soldelin.androidpayment.controller.IGPurchaseConfig;
import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.foeandroid.foeandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wird als Singelton initiiert, um einen direkten Zugriff auf die API zu gew√§hrleisten.
 * Stellt Schnittstellen zum Ausloesen der API Schnittstellen bereit
 *
 */

public class IGPaymentWrapper implements IGPaymentObservable.IGPaymentObserver<IGPurchaseController.IGPurchaseEvent, Object> {

	/**
	 * Required to keep track of registered products 
	 */
	private Map<String, IGProduct> productsMapping;
	
    /**
     * Set by setPurchaseConfig. It is passed to every purchase, and fireEvent reads its market,
     * world and player id when it rebuilds payments from receipts.
     */
    private IGPurchaseConfig purchaseConfig;
    
    /**
     * Static, so it is shared by every wrapper and fetched in init. Every forwarding method
     * dereferences it, so none of them can reach a controller before init has run.
     */
    private static IGPurchaseController purchaseController;

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static IGPaymentWrapper instance;
    
    /**
     * Created in addTarget. Every handler in fireEvent and the repeat path of connect call through
     * it, so addTarget has to run before any event or repeat connect.
     */
    private ListenerTargetCPP listener;
    
    /**
     * alreadyConnected makes connect reach the controller only once; later calls just replay the
     * connected callback. alreadyRegistered makes init register the controller only once per
     * process.
     */
    private static boolean alreadyConnected = false;
    private static boolean alreadyRegistered = false;

    /**
     * Returns the controller's boolean unchanged; the request and result codes are logged first.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("IGPaymentWrapper","handleActivityResult"+"  requestCode: "+requestCode+"  resultCode: "+resultCode);
        return purchaseController.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * onResume and onPause only forward the activity lifecycle to the controller stored by init.
     */
    public void onResume(Activity act) {
        Log.i("IGPaymentWrapper","onResume");
        purchaseController.onResume(act);
    }

    public void onPause() {
        Log.i("IGPaymentWrapper","onPause");
        purchaseController.onPause();
    }

    
    /**
     * Creates the wrapper on first use and returns it typed as Object; getWrapper casts the same
     * object back to IGPaymentWrapper.
     */
    public static Object getInstance() {
    	
    	Log.i("IGPaymentWrapper","get Instance() ");
    	
        if (instance == null) {
            instance = new IGPaymentWrapper();
        }

        return instance;
    }
    
    public static IGPaymentWrapper getWrapper(){
    	return (IGPaymentWrapper) getInstance();
    }
    
    /**
     * Initialisiert den Plugin instanz des Controllers
     * @param act unsere aktuele spiel Activity 
     * @param config PaymentConfig Objekt
     */
    
    public void init(Activity act, IGPaymentConfig config){
        
        Log.i("IGPaymentWrapper","init");
        // Only the first init registers a controller. A later init, even with another activity or
        // config, keeps that first registration but still refreshes the stored controller
        // reference below.
        if (alreadyRegistered == false) {
            IGPurchaseController.registerPurchaseController(act, config);
            alreadyRegistered = true;
        }
        
        purchaseController = IGPurchaseController.getPurchaseController();
    }
    
    /**
     * Startet den Purchase Flow bei google play
     */
    public void purchaseProduct(String extid) {
        Log.i("IGPaymentWrapper","purcghaseProduct");
        
		// extid is looked up among the products cached by the last products-updated event. The
		// controller receives that product, a null second argument and the stored purchaseConfig.
		// Any exception is only printed, so a purchase that fails to start produces no listener
		// callback from here.
		try {
			purchaseController.purchaseProduct(
					productsMapping.get(extid),
			        null,
			        purchaseConfig
		    );
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * initiiert die Verbindung zwischen google play und uns
     * ruft die googlePlay Methode connect() auf
     */
    
    public void connect() {
        // From the second call on, connect does not contact the controller again. It posts
        // onConnectedToService to the GL thread, so native code gets the same callback as from a
        // connected event.
        if (alreadyConnected) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {             
                @Override
                public void run() {
                    listener.onConnectedToService();
                }
            });             
        }
        
        else {
            purchaseController.connect();
            // The flag is set as soon as the connect request is made, not when the controller
            // reports a connection.
            alreadyConnected = true;
        }
        
        Log.i("IGPaymentWrapper","connect");
    }
    
    /**
     * Forwards to the controller's continueInterruptedPurchase, exactly as
     * continueInterruptedPurchase below does.
     */
    public void completeInterruptedPurchase () {
        Log.i("IGPaymentWrapper","completeInterruptedPurchase");
        purchaseController.continueInterruptedPurchase();
    }
    
	/**
	 * This method continues an interrupted purchase.
	 */
    public void continueInterruptedPurchase() {
        Log.i("IGPaymentWrapper","continueInterruptedPurchase");
        purchaseController.continueInterruptedPurchase();
    }
    
    public void cancelInterruptedPurchase() {
        Log.i("IGPaymentWrapper","cancelInterruptedPurchase");
        purchaseController.cancelInterruptedPurchase();
    }
    
    
    public void didReceivePremiumCurrencyForProductionWithIdentifier(String productIdentifier) {
        Log.i("IGPaymentWrapper","didReceivePremiumCurrencyForProductionWithIdentifier"+"   "+productIdentifier);
        // Reports to the controller that premium currency for this external product id has been
        // delivered.
        purchaseController.didReceivePremiumCurrencyForProductWithExternalProductIdentifier(productIdentifier);
    }

    
    public void requestPendingPurchases() {
        Log.i("IGPaymentWrapper","requestPendingPurchases");
        purchaseController.requestPendingPurchases(); 
    }
    
    public void setPurchaseConfig(String sWorld, String sMarket, String sPlayerID) {
        Log.i("IGPaymentWrapper","setPurchaseConfig");
        // Each call builds a new config that replaces the stored one. sPlayerID has to be a
        // decimal int string: "4711" gives player id 4711, while "" makes Integer.parseInt throw
        // NumberFormatException and the previous config stays in place.
        IGPurchaseConfig config = new IGPurchaseConfig();
        config.setWorld(sWorld);
        config.setMarket(sMarket);
        config.setPlayerId(Integer.parseInt(sPlayerID));
        
        this.purchaseConfig = config;
    }
    
    public static void registerPurchaseController(IGPaymentConfig config) {
        Log.i("IGPaymentWrapper","registerPurchaseController");
        // Registers with the app's current activity but sets neither alreadyRegistered nor the
        // stored controller reference; init still has to fetch the controller.
        IGPurchaseController.registerPurchaseController(foeandroid.getActivity(), config);
    }

    
	/**
	 * 	Set the targets to receive the events from (Listener/Observer)
	 */
    public void addTarget() {
        Log.i("IGPaymentWrapper","addTarget");
        // Each call to addTarget creates a new listener that replaces the earlier one. This object
        // then subscribes to the same twelve event types that fireEvent handles.
        listener = new ListenerTargetCPP();
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchased);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailed);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventCancelled);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFinished);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknown);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventConnectedToService);
        purchaseController.addTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);

    }
    
    public void removeTarget() {
        Log.i("IGPaymentWrapper","removeTarget");
        // Unsubscribes from the same twelve events. The listener is kept, so the repeat path of
        // connect can still reach it.
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPurchased);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailed);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventCancelled);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFinished);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknown);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventConnectedToService);
        purchaseController.removeTarget(this, IGPurchaseController.IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);
        Log.i("IGPaymentWrapper","targets removed");
    }
    

    public void reuestPurchaseableProductsForLocalProducts(ArrayList<String> productsList) {
        Log.i("IGPaymentWrapper","requestPurchaseableProductsForLocalPrpducts");
        // Wraps each id string in an IGProductCPP so the controller receives IGLocalProduct
        // objects; an empty input list is passed on as an empty list.
        ArrayList<IGLocalProduct> products = new ArrayList<IGLocalProduct>();
        for (String productId : productsList) {
            IGProductCPP localProduct = new IGProductCPP();
            localProduct.setProductId(productId);
            products.add(localProduct);
        }
        purchaseController.requestPurchasableProductsForLocalProducts(products);
    }
    
	public enum ConfigPaymentBackend {
		develop, // Development environment
		staging, // Staging environment
		production; // Production environment
	}
	
	@Override
	public void fireEvent(final IGPurchaseController.IGPurchaseEvent event, final Object param) {
		Log.i("IGPaymentWrapper","FireEvent" + event.toString());	

		// deploy event to the cocos thread
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {		 
			@Override
			public void run() {
				// fireEvent may be called on any thread the controller uses. All listener calls
				// happen inside this queued Runnable, so native code receives them on the
				// Cocos2d-x GL thread.
				switch(event) {
				case IGPurchaseEventPurchasableProductsUpdated:
		            
					ArrayList<IGProduct> products = (ArrayList<IGProduct>) param;
		            ArrayList<IGRemoteProduct> remoteProducts = new ArrayList<IGRemoteProduct>();  
		            // The whole mapping is replaced on each update, keyed by local product id. A
		            // product missing from the new list is no longer found by purchaseProduct.
		            productsMapping = new HashMap<String, IGProduct>();
		            for(IGProduct p: products) {
		            	productsMapping.put(p.getLocalProduct().getProductId(), p);
		                remoteProducts.add(p.getProduct());
		            }  
		            listener.onProductList(remoteProducts);
					break;
					
				case IGPurchaseEventPurchased:
					IGPayment purchasedPayment = (IGPayment) param;
					
					// This is an exact class check. For a restorable payment, the product id is
					// read from the receipt JSON and a new payment is built from it and the stored
					// config, with single-space strings and 0 for the other arguments.
					if(param.getClass() == IGRestorablePayment.class) {
						IGRestorablePayment paymentResto = (IGRestorablePayment) param;

				        Log.i("IGPaymentWrapper", "FireEvent" + paymentResto.getReceiptAsJSON());
				        Log.i("IGPaymentWrapper", "FireEvent" + paymentResto.getSignature());
				        
				        JSONObject receiptJSON = null;
				        try {
							receiptJSON = new JSONObject(paymentResto.getReceiptAsJSON());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        // Stays a single space if the receipt has no productId key, because
				        // getString throws JSONException and the catch keeps this default.
				        String productID = " ";
				        try {
							productID = receiptJSON.getString("productId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        // purchaseConfig has to be set by setPurchaseConfig before this event
				        // arrives, because its market, world and player id are read here.
				        purchasedPayment = new IGPayment(new IGProductIdentifier(productID), " ", purchaseConfig.getMarket(), purchaseConfig.getWorld(), purchaseConfig.getPlayerId().intValue(), 0, " ");
					}
					
					Log.i("IGPaymentWrapper","FireEvent" + purchasedPayment.toString());
					listener.onDidPurchased(purchasedPayment);
					break;
				
				case IGPurchaseEventPendingPurchasesUpdated:
		            
					// The list sent on comes from the controller's restorable payments.
		            ArrayList<IGRestorablePayment> resto = new ArrayList<IGRestorablePayment>();        
		            // param is not read in this case; the failed-purchases list sent along is
		            // always empty.
		            for (IGRestorablePayment r: purchaseController.getRestorablePayments()) {
		                resto.add(r);
		            }
		            ArrayList<IGPayment> failedPurchases = new ArrayList<IGPayment>(); 
		            listener.onPendingPurchasesUpdated(resto, failedPurchases);
					break;
					
				case IGPurchaseEventCancelled:
		            listener.onDidCancelled();
		            break;
		            
				case IGPurchaseEventFailed:
					// Every failure reaches native code with the fixed error key "error"; the
					// payment itself is taken from param.
					String error = "error";
					IGPayment failedPayment = (IGPayment) param;
					listener.onPaymentDidFail(failedPayment, error);
					break;
				
				case IGPurchaseEventFailedAsRestorable:
					IGPayment restorablePayment = (IGPayment) param;
					listener.onDidFailedAsRestoreable(restorablePayment);
					
					break;
					
				case IGPurchaseEventFinished:
				    
					IGPayment finishedPayment = (IGPayment) param;
					
					// The same receipt-based rebuild as in the purchased case, done before
					// onPaymentDidFinish.
					if(param.getClass() == IGRestorablePayment.class) {
						IGRestorablePayment paymentResto = (IGRestorablePayment) param;

				        Log.i("IGPaymentWrapper", "FireEvent" + paymentResto.getReceiptAsJSON());
				        Log.i("IGPaymentWrapper", "FireEvent" + paymentResto.getSignature());
				        
				        JSONObject receiptJSON = null;
				        try {
							receiptJSON = new JSONObject(paymentResto.getReceiptAsJSON());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        String productID = " ";
				        try {
							productID = receiptJSON.getString("productId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        finishedPayment = new IGPayment(new IGProductIdentifier(productID), " ", purchaseConfig.getMarket(), purchaseConfig.getWorld(), purchaseConfig.getPlayerId().intValue(), 0, " ");					
					}
					
					Log.i("IGPaymentWrapper", "FireEvent" + finishedPayment.toString());
					listener.onPaymentDidFinish(finishedPayment);
					
				    break;
				    
				case IGPurchaseEventRequestingProductsFailed:
				    listener.onProductListUnavailable();
				    break;
				    
				case IGPurchaseEventUnknown:
				    listener.onUnkownEvent();
				    break;
				    
				case IGPurchaseEventUnknownProductsFound:
				    
				    ArrayList<IGLocalProduct> unknownProducts = (ArrayList<IGLocalProduct>) param;				    

				    // create remote products list
				    ArrayList<IGRemoteProduct> foundProducts = new ArrayList<IGRemoteProduct>();    
				    for (IGLocalProduct p: unknownProducts) {
				        // Each unknown local id becomes a remote product that carries only that
				        // id, with null and 0 in the other fields. Native code therefore gets the
				        // same list type as with onProductList.
				        foundProducts.add(new IGRemoteProduct(null, p.getProductId(), null, 0, null, null));
				    }
				    
				    listener.onUnkownProductFound(foundProducts);
				    break;
				    
				case IGPurchaseEventConnectedToService:
					listener.onConnectedToService();
					break;
				    
				case IGPurchaseEventFailedToConnectToService:
					// The parameter is cast to String and used as the error message.
					listener.onFailedToConnectToService((String)param);
				    break;
				    
				default:
				    // Any event type not handled above is reported as unknown.
				    listener.onUnkownEvent();
				}		 
			}
		});		 
	}
}
