package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelin.androidpayment.IGPayment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One purchase stack a JVM: the payment library keeps the first activity it was given. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private BillingGame game;

    @Before
    public void start() throws Exception {
        game = new BillingGame();
        game.readyToBuy();
    }

    @After
    public void stop() {
        game.close();
    }

    @Test
    public void paidPurchaseIsCreditedAndFinishesWithThePremiumCurrency() throws Exception {
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        JSONObject session = game.lastSession();
        assertEquals(BillingGame.CROWNS_100, session.getString("productId"));
        assertEquals(499, session.getInt("amount"));
        assertEquals("EUR", session.getString("currency"));
        assertEquals("42", session.getString("player"));

        game.store.markPaid();
        JSONObject payload = new JSONObject(new JSONObject(game.store.ownedPurchases().get(0)).getString("developerPayload"));
        assertEquals(session.getInt("sessionId"), payload.getInt("sessionId"));
        assertEquals(session.getString("token"), payload.getString("token"));

        game.deliverBuyResult();
        IGPayment purchased = (IGPayment) BillingGame.awaitCall("onDidPurchased", 1).arg(0);
        assertEquals(BillingGame.CROWNS_100, purchased.getProductId());
        assertEquals("done", game.lastSession().getString("status"));

        game.wrapper.didReceivePremiumCurrencyForProductionWithIdentifier(BillingGame.CROWNS_100);
        assertEquals(purchased, BillingGame.awaitCall("onPaymentDidFinish", 1).arg(0));
        assertTrue(game.store.ownedPurchases().isEmpty());

        game.purchaseUntilBuyFlow(BillingGame.CROWNS_500);
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidCancelled", 1);
    }
}
