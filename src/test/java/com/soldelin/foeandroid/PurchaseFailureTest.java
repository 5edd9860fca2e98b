/*
 * Runs three purchases in turn on the same started game, each failing before any payment is taken:
 * the store refuses the buy request, the payment server reports itself unavailable, and the server
 * is stopped.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;

import com.soldelin.androidpayment.IGPayment;

import org.junit.Test;

import standin.NativeGame;

public class PurchaseFailureTest extends PurchaseFixture {

    @Test
    public void storeErrorOnTheBuyRequestOrAnUnavailableOrUnreachablePaymentServerFails() {
        game.store.withdraw(BillingGame.CROWNS_100);
        game.wrapper.purchaseProduct(BillingGame.CROWNS_100);

        NativeGame.Call failed = BillingGame.awaitCall("onPaymentDidFail", 1);
        assertEquals(BillingGame.CROWNS_100, ((IGPayment) failed.arg(0)).getProductId());
        // A refusal from the store reports the reason string "error" as the second argument.
        assertEquals("error", failed.arg(1));

        game.server.setUnavailable(true);
        game.wrapper.purchaseProduct(BillingGame.CROWNS_500);

        // The count is 2 because the first failure's call stays recorded for the rest of the test.
        failed = BillingGame.awaitCall("onPaymentDidFail", 2);
        assertEquals(BillingGame.CROWNS_500, ((IGPayment) failed.arg(0)).getProductId());

        game.server.stop();
        game.wrapper.purchaseProduct(BillingGame.CROWNS_500);

        failed = BillingGame.awaitCall("onPaymentDidFail", 3);
        assertEquals(BillingGame.CROWNS_500, ((IGPayment) failed.arg(0)).getProductId());
        assertEquals(0, BillingGame.count("onDidPurchased"));
    }
}
