/*
 * Drives one purchase for a payment session. An executor built by IGPaymentActorBuilder performs
 * the purchase, its receipt is stored in the session, and a validator then checks it. The class is
 * delegate to both actors and forwards their results as validate, finish or wrapped errors to its
 * own delegate, which must be set before purchase. After validation the owner calls confirm, which
 * needs the executor, so the executor is built then if the transaction resumed directly at
 * validation.
 */
package com.soldelin.androidpayment;

import com.soldelin.androidpayment.google.IGError;

/**
 * Manage single transaction for a Purchase, from start to validation
 */
public class IGPurchaseTransaction implements
        IGPurchaseExecutor.IGPurchaseExecutorDelegate,
        IGPurchaseValidator.IGPurchaseValidatorDelegate {

    private static final String TAG = IGPurchaseTransaction.class.getSimpleName();


    public interface IGPurchaseTransactionDelegate {
        void purchaseTransactionDidValidate(IGPurchaseTransaction transaction);
        void purchaseTransactionDidFinish(IGPurchaseTransaction transaction);
        void purchaseTransactionDidFailWithError(IGError<IGPurchaseTransactionError, Object> error);
    }

    private IGPaymentSession paymentSession;

    private IGPaymentActorBuilder actorBuilder;
    private IGPurchaseExecutor purchaseExecutor;
    private IGPurchaseValidator purchaseValidator;

    private IGPurchaseTransactionDelegate transactionDelegate;

    public IGPurchaseTransaction(IGPaymentSession paymentSession, IGPaymentActorBuilder builder) {
        this.paymentSession = paymentSession;
        this.actorBuilder = builder;
    }

    /**
     * A receipt already stored in the session means the purchase step ran before, so validation
     * starts without buying again.
     */
    void purchase() {
        IGPaymentLog.d(TAG, "purchase()");

        if (this.paymentSession.getReceiptAsJSON() != null) {
            // previous work on current transaction, could resume on validation
            this.validate();
        }
        else {
            this.buy();
        }
    }

    /**
     * A fresh executor is built on each call and replaces any earlier one.
     */
    public void buy() {
        this.purchaseExecutor = this.actorBuilder.buildPurchaseExecutor(this, this.paymentSession);
        this.purchaseExecutor.buy();
    }

    private void validate() {
        this.purchaseValidator = this.actorBuilder.buildPurchaseValidator(this, this.paymentSession);
        this.purchaseValidator.validate();
    }

    public void setTransactionDelegate(IGPurchaseTransactionDelegate delegate) {
        this.transactionDelegate = delegate;
    }

    /**
     * The receipt is stored first so that a later purchase() call on this session resumes at
     * validation.
     */
    public void purchaseExecutorDidFinishPurchaseWithReceiptData(String receiptAsJSON, String receiptSignature) {
        this.paymentSession.setReceiptAndSignature(receiptAsJSON, receiptSignature);
        this.validate();
    }

    /**
     * The executor's error becomes the cause of a PurchaseFailed transaction error.
     */
    public void purchaseExecutorDidFailWithError(IGError<IGPurchaseExecutorError, String> error) {
        IGError<IGPurchaseTransactionError, Object> transactionError =
                new IGError<>(IGPurchaseTransactionError.IGPurchaseTransactionErrorPurchaseFailed, (IGError) error);
        this.transactionDelegate.purchaseTransactionDidFailWithError(transactionError);
    }

    public void purchaseValidatorDidValidate() {
        // On the resumed path buy never ran, so the executor is built here for confirm to use.
        if (this.purchaseExecutor == null) {
            this.purchaseExecutor = this.actorBuilder.buildPurchaseExecutor(this, this.paymentSession);
        }
        this.transactionDelegate.purchaseTransactionDidValidate(this);
    }

    /**
     * Call this only after purchaseTransactionDidValidate. It confirms through the executor and
     * then reports the transaction as finished.
     */
    public void confirm() {
        this.purchaseExecutor.confirm();
        this.transactionDelegate.purchaseTransactionDidFinish(this);
    }

    /**
     * The validator's text is wrapped as the cause of a ValidationFailed error.
     */
    public void purchaseValidatorDidFailWithError(String error) {
        IGError<Object, Object> failureReason = new IGError<Object, Object>(error);
        IGError<IGPurchaseTransactionError, Object> transactionError = new IGError<IGPurchaseTransactionError, Object>(IGPurchaseTransactionError.IGPurchaseTransactionErrorValidationFailed, failureReason);
        this.transactionDelegate.purchaseTransactionDidFailWithError(transactionError);
    }
}
