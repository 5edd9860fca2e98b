/*
 * Builds the Google Play payment actors (restore executor, session creator and request,
 * transactions, purchase executor, confirmators, product request, validator) around one shared
 * IGIabAdapter, which it creates in the constructor with itself as the adapter's connection
 * delegate. Session creators and validators are copies made from replaceable prototypes; the other
 * actors are created directly. The most recent purchase executor is kept so that finished or
 * failed purchases can be forwarded to its task delegate. pause() may drop the adapter and
 * resume() then creates a new one. Connection results are passed on to the delegate set through
 * setPaymentActorBuilderDelegate, so that delegate must be set before connect() reports back.
 */
package com.soldelin.androidpayment.google;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentActorBuilder;
import com.soldelin.androidpayment.IGPaymentActorBuilderDelegate;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentLog;
import com.soldelin.androidpayment.IGPaymentSession;
import com.soldelin.androidpayment.IGPaymentSessionCreator;
import com.soldelin.androidpayment.IGPaymentSessionRequest;
import com.soldelin.androidpayment.IGProductRequest;
import com.soldelin.androidpayment.IGPurchaseConfirmator;
import com.soldelin.androidpayment.IGPurchaseExecutor;
import com.soldelin.androidpayment.IGPurchaseTransaction;
import com.soldelin.androidpayment.IGPurchaseValidator;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.IGRestorePaymentsExecutor;
import com.soldelin.androidpayment.google.iabadapter.IGIabAdapter;
import com.soldelin.androidpayment.google.iabadapter.IGIabPurchaseTaskDelegate;

/**
 * googleIABActorBuilder configures and builds payment actors needed at payment process like
 * googlePlayPurchaseExecutor, googlePlayPurchaseConfirmator, ...
 * 
 */
public class IGGooglePlayActorBuilder implements IGPaymentActorBuilder, IGPaymentActorBuilderDelegate {

	private static final String TAG = IGGooglePlayActorBuilder.class.getSimpleName();

	private IGPaymentConfig paymentConfig;
	/**
	 * Prototype that each buildPaymentSessionCreator call copies through createCopyWith; swapping
	 * it with the setter changes what later calls build.
	 */
	private IGPaymentSessionCreator sessionCreatorPrototype;
	/**
	 * Prototype that each buildPurchaseValidator call copies through createCopyWith, in the same
	 * way as the session creator prototype.
	 */
	private IGPurchaseValidator purchaseValidatorPrototype;
	/**
	 * Outer delegate that receives the connection callbacks forwarded by
	 * paymentActorBuilderDidConnect and paymentActorBuilderFailedToConnect.
	 */
	private IGPaymentActorBuilderDelegate delegate;
	/**
	 * Set only by buildPurchaseExecutor and replaced on each call, so the two purchaseExecutor
	 * forwarding methods always reach the most recently built executor.
	 */
	private IGGooglePlayPurchaseExecutor purchaseExecutor;
	private Activity activity;

	/**
	 * Shared by every actor built here; it becomes null after a pause() in which the adapter asks
	 * to be dropped, and it is recreated in resume().
	 */
	private IGIabAdapter iabAdapter;

	/**
	 * Set default configuration of the session creator and validator prototypes.
	 */
	public void setDefaultConfiguration() {
		// The constructor calls this, so both prototypes are never null unless a setter later
		// replaces them with null.
		sessionCreatorPrototype = new IGPaymentSessionCreator();
		purchaseValidatorPrototype = new IGPurchaseValidator();
	}

	public IGGooglePlayActorBuilder(final Activity activity, final IGPaymentConfig config) {
		this.activity = activity;
		this.paymentConfig = config;
		// Passing this builder as the adapter's delegate routes the adapter's connect outcome back
		// into the delegate methods at the end of this class.
		iabAdapter = new IGIabAdapter(activity, config.getBase64PublicKey(), this);
		setDefaultConfiguration();
	}

	@Override
	public void setPaymentActorBuilderDelegate(IGPaymentActorBuilderDelegate delegate) {
		// The connection callbacks dereference this field without a null check, so it has to be
		// set before connect() produces a result.
		this.delegate = delegate;
	}

	@Override
	public void connect() {
		// The outcome arrives through paymentActorBuilderDidConnect or
		// paymentActorBuilderFailedToConnect, not as a return value.
		iabAdapter.connect();
	}

	/**
	 * Create Default Builder with the given payment config.
	 * 
	 * @param paymentConfig
	 *            e.g. game specific configuration
	 * @param activity
	 *            android activity
	 * @return instance of a GooglePlay IAB builder
	 */
	public static IGGooglePlayActorBuilder defaultInstance(IGPaymentConfig paymentConfig, Activity activity) {
		return new IGGooglePlayActorBuilder(activity, paymentConfig);
	}

	@Override
	public IGRestorePaymentsExecutor buildRestorePaymentsExecutor() {
		return new IGGooglePlayRestorePaymentsExecutor(iabAdapter);
	}

	@Override
	public IGPaymentSessionCreator buildPaymentSessionCreator(
			IGPaymentSessionCreator.IGPaymentSessionCreatorDelegate creator, IGPayment payment) {
		// The copy is given the builder's payment config together with the caller's payment and
		// delegate.
		return sessionCreatorPrototype.createCopyWith(paymentConfig, payment, creator);

	}

	@Override
	public IGPaymentSessionRequest buildPaymentSessionRequest(
			IGPaymentSessionRequest.IGSessionRequestDelegate delegate,
			IGRestorablePayment restorablePayment) {
		IGPaymentSessionRequest sessionRequest = new IGPaymentSessionRequest(paymentConfig,
				restorablePayment);
		sessionRequest.setIGSessionRequestDelegate(delegate);
		return sessionRequest;
	}

	@Override
	public IGPurchaseTransaction buildPurchaseTransaction(
			IGPurchaseTransaction.IGPurchaseTransactionDelegate transactionDelegate, IGPaymentSession paymentSession) {
		// The transaction receives this builder as well as the session.
		IGPurchaseTransaction executingTransaction = new IGPurchaseTransaction(paymentSession, this);
		executingTransaction.setTransactionDelegate(transactionDelegate);
		return executingTransaction;
	}

	@Override
	public IGPurchaseTransaction buildRestorePurchaseTransaction(
			IGPurchaseTransaction.IGPurchaseTransactionDelegate transactionDelegate,
			IGRestorablePayment.IGPurchasedPayment purchasedPayment) {
		// A restore transaction reuses the session that is stored on the already purchased
		// payment, so no new session is requested.
		IGPurchaseTransaction executingTransaction =
				new IGPurchaseTransaction(purchasedPayment.getSession(), this);
		executingTransaction.setTransactionDelegate(transactionDelegate);
		return executingTransaction;
	}

	@Override
	public IGPurchaseExecutor buildPurchaseExecutor(IGPurchaseExecutor.IGPurchaseExecutorDelegate delegate,
			IGPaymentSession paymentSession) {
		// Each call builds a new executor around the shared adapter and the activity given to the
		// constructor, and overwrites the stored executor.
		purchaseExecutor = new IGGooglePlayPurchaseExecutor(activity, iabAdapter);
		purchaseExecutor.setPaymentConfig(paymentConfig);
		purchaseExecutor.setExecutorDelegate(delegate);
		purchaseExecutor.setPaymentSession(paymentSession);
		// The cast holds because the session overload of buildPurchaseConfirmator always creates
		// an IGGooglePlayPurchaseConfirmator.
		purchaseExecutor.setPurchaseConfirmator((IGGooglePlayPurchaseConfirmator) buildPurchaseConfirmator(paymentSession));

		return purchaseExecutor;
	}

	@Override
	public IGPurchaseConfirmator buildPurchaseConfirmator(IGPaymentSession paymentSession) {
		IGGooglePlayPurchaseConfirmator purchaseConfirmator =
				new IGGooglePlayPurchaseConfirmator(iabAdapter);
		// The receipt is copied at build time; the executor's confirm() copies it again from the
		// session just before consuming.
		purchaseConfirmator.setReceiptAsJSON(paymentSession.getReceiptAsJSON());
		return purchaseConfirmator;
	}

	@Override
	public IGPurchaseConfirmator buildPurchaseConfirmator(String receiptAsJSON) {
		IGGooglePlayPurchaseConfirmator purchaseConfirmator =
				new IGGooglePlayPurchaseConfirmator(iabAdapter);
		purchaseConfirmator.setReceiptAsJSON(receiptAsJSON);
		return purchaseConfirmator;
	}

	@Override
	public IGProductRequest buildProductRequest() {
		return new IGGooglePlayProductRequest(iabAdapter);
	}

	@Override
	public IGPurchaseValidator buildPurchaseValidator(IGPurchaseValidator.IGPurchaseValidatorDelegate delegate,
			IGPaymentSession paymentSession) {
		return purchaseValidatorPrototype.createCopyWith(paymentConfig,
				delegate,
				paymentSession);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
		// With the adapter dropped by pause(), the result is reported as not handled (false)
		// rather than failing on a null adapter.
		return iabAdapter != null ? iabAdapter.handleActivityResult(requestCode, responseCode, data) : false;
	}

	/**
	 * forwards a finished purchase to the purchase task delegate of the current purchase executor
	 * 
	 * @param originalJSON
	 *            original purchase json
	 * @param signature
	 *            signature of the google purchase
	 */
	public void purchaseExecutorDidFinishPurchaseWithReceiptData(String originalJSON, String signature) {
		// buildPurchaseExecutor must have run first, because purchaseExecutor is only assigned
		// there.
		purchaseExecutor.getPurchaseTaskDelegate().purchaseTaskDidFinishPurchaseWithReceiptData(originalJSON, signature);
	}

	/**
	 * forwards a purchase error to the purchase task delegate of the current purchase executor
	 * 
	 * @param error
	 *            error message
	 */
	public void purchaseExecutorDidFailWithError(String error) {
		purchaseExecutor.getPurchaseTaskDelegate().purchaseTaskDidFailWithError(error);
	}

	// delegates cases for the iab adapter ////////////////////////////////////////////////////////

	public void launchPurchaseFlow(Activity activity, String purchaseSKU, IGIabPurchaseTaskDelegate delegate, String extraData) {
		// Uses the activity given here, not the activity field from the constructor.
		iabAdapter.launchPurchaseFlow(activity, purchaseSKU, delegate, extraData);
	}
	
	@Override
	public boolean isBillingServiceAvailable() {
		// The adapter is null after a pause that dropped it; billing then counts as unavailable.
		return iabAdapter != null && iabAdapter.isBillingServiceAvailable();
	}

	@Override
	public void resume(Activity activity) {
		IGPaymentLog.i(TAG, "resume()");
		if (iabAdapter != null) {
			IGPaymentLog.i(TAG, "resume IAbAdapter");
			iabAdapter.resume(activity);
		} else {
			// The recreated adapter gets the resumed activity and this builder as its delegate,
			// but the activity field is left unchanged and is still passed to new purchase
			// executors.
			IGPaymentLog.i(TAG, "new IabAdapter");
			iabAdapter = new IGIabAdapter(activity, paymentConfig.getBase64PublicKey(), this);
		}
	}
	
	@Override
	public void pause() {
		// The adapter itself decides whether it should be discarded; once this field is null,
		// billing reports unavailable and activity results go unhandled until resume().
		boolean destroyIabAdapter = iabAdapter.pause();
		if (destroyIabAdapter) {
			iabAdapter = null;
		}
	}

	// methods from the PaymentActorBuilderDelegate ///////////////////////////////////////////////

	@Override
	public void paymentActorBuilderDidConnect() {
		// Forwards the adapter's connect success to the outer delegate.
		delegate.paymentActorBuilderDidConnect();
	}

	@Override
	public void paymentActorBuilderFailedToConnect(String failureMsg) {
		// Forwards the adapter's connect failure message unchanged.
		delegate.paymentActorBuilderFailedToConnect(failureMsg);
	}

	// Getter and Setter methods

	public IGPaymentSessionCreator getSessionCreatorPrototype() {
		return sessionCreatorPrototype;
	}

	public void setSessionCreatorPrototype(IGPaymentSessionCreator sessionCreatorPrototype) {
		// Only actors built after this call are affected; copies built earlier stay as they are.
		this.sessionCreatorPrototype = sessionCreatorPrototype;
	}

	public IGPurchaseValidator getPurchaseValidatorPrototype() {
		return purchaseValidatorPrototype;
	}

	public void setPurchaseValidatorPrototype(IGPurchaseValidator purchaseValidatorPrototype) {
		this.purchaseValidatorPrototype = purchaseValidatorPrototype;
	}

}
