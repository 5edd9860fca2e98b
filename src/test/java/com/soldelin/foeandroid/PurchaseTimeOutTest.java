/*
 * Once a purchase is credited, the game must report the premium currency in time; here it never
 * does, so the payment fails and never finishes.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTimeOutTest extends PurchaseFixture {

    @Test
    public void noPremiumCurrencyWithinTheTimeOutFails() {
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        game.store.markPaid();
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidPurchased", 1);

        BillingGame.awaitCall("onPaymentDidFail", 1);
        assertEquals(0, BillingGame.count("onPaymentDidFinish"));
    }
}
