/*
 * Follows one purchase end to end. The server session carries product, price and player, and the
 * store keeps the session in the purchase's developer payload. Delivering the paid result credits
 * it and marks the session done, then the premium-currency call finishes the payment and consumes
 * the store purchase. A later unpaid buy flow only cancels.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelin.androidpayment.IGPayment;

import org.json.JSONObject;
import org.junit.Test;

public class PurchaseTest extends PurchaseFixture {

    @Test
    public void paidPurchaseIsCreditedAndFinishesWithThePremiumCurrency() throws Exception {
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        JSONObject session = game.lastSession();
        assertEquals(BillingGame.CROWNS_100, session.getString("productId"));
        assertEquals(499, session.getInt("amount"));
        assertEquals("EUR", session.getString("currency"));
        assertEquals("42", session.getString("player"));

        game.store.markPaid();
        // Each owned purchase is a JSON string whose developerPayload is itself JSON text, hence
        // the two parses.
        JSONObject payload = new JSONObject(new JSONObject(game.store.ownedPurchases().get(0)).getString("developerPayload"));
        assertEquals(session.getInt("sessionId"), payload.getInt("sessionId"));
        assertEquals(session.getString("token"), payload.getString("token"));

        game.deliverBuyResult();
        IGPayment purchased = (IGPayment) BillingGame.awaitCall("onDidPurchased", 1).arg(0);
        assertEquals(BillingGame.CROWNS_100, purchased.getProductId());
        assertEquals("done", game.lastSession().getString("status"));

        game.wrapper.didReceivePremiumCurrencyForProductionWithIdentifier(BillingGame.CROWNS_100);
        // The finish callback hands back a payment equal to the one onDidPurchased gave.
        assertEquals(purchased, BillingGame.awaitCall("onPaymentDidFinish", 1).arg(0));
        assertTrue(game.store.ownedPurchases().isEmpty());

        game.purchaseUntilBuyFlow(BillingGame.CROWNS_500);
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidCancelled", 1);
    }
}
