/*
 * Covers purchases the store has already charged but the payment server does not confirm. These
 * end in onDidFailedAsRestoreable rather than in a plain failure.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import standin.PaymentServerStandIn;

public class PurchaseRestorableTest extends PurchaseFixture {

    @Test
    public void receiptTheServerRefusesOrCannotTakeIsRestorable() throws Exception {
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        game.store.markPaid();
        // The receipt is credited through the server's notification route, which answers 202,
        // before the game delivers the buy result, so the game's own delivery of it is the one the
        // server refuses.
        JSONObject credit = new JSONObject().put("data", game.store.ownedPurchases().get(0)).put("signature", "s");
        assertEquals("202", BillingGame.post("https://payment-prod.example/provider/notifications/google-play",
                game.lastSession().getString("token"), credit)[0]);
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidFailedAsRestoreable", 1);

        game.purchaseUntilBuyFlow(BillingGame.CROWNS_500);
        game.store.markPaid();
        game.server.stop();
        // A new server object replaces the one the session was opened on.
        game.server = PaymentServerStandIn.start();
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidFailedAsRestoreable", 2);

        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        game.store.markPaid();
        game.server.setUnavailable(true);
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidFailedAsRestoreable", 3);
        assertEquals(0, BillingGame.count("onDidPurchased"));
    }
}
