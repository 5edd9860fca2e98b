/*
 * Checks purchases the store owns but the game never credited, built with interruptedPurchase on
 * the fixture's game. Asking for pending purchases turns each owned purchase into an
 * IGRestorablePayment carrying its session id, token and receipt. Continuing credits them one at a
 * time through the payment server, and cancelling consumes one without any purchase callback. A
 * session the server cannot resolve leaves the purchase restorable, and a new purchase starts no
 * session while restorable payments wait.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.NativeGame;
import standin.PaymentServerStandIn;

public class PendingPurchasesTest extends PurchaseFixture {

    /** Requests the pending purchases and gives the restorable payments the native side gets. */
    private List<?> requestPending() {
        // Counting first lets the wait aim at the next call even when earlier calls of that name
        // exist.
        int before = BillingGame.count("onPendingPurchasesUpdated");
        game.wrapper.requestPendingPurchases();
        NativeGame.Call call = BillingGame.awaitCall("onPendingPurchasesUpdated", before + 1);
        // Every call made here expects the second list to be empty.
        assertTrue(((List<?>) call.arg(1)).isEmpty());
        return (List<?>) call.arg(0);
    }

    @Test
    public void theStoresOwnedPurchasesBecomeRestorablePayments() throws Exception {
        assertTrue(requestPending().isEmpty());

        JSONObject session = game.interruptedPurchase(BillingGame.CROWNS_100);

        List<?> pending = requestPending();
        assertEquals(1, pending.size());
        IGRestorablePayment payment = (IGRestorablePayment) pending.get(0);
        // The session id is the server's integer turned into a string.
        assertEquals(String.valueOf(session.getInt("sessionId")), payment.getSessionId());
        assertEquals(session.getString("token"), payment.getToken());
        assertEquals(game.store.ownedPurchases().get(0), payment.getReceiptAsJSON());
    }

    @Test
    public void continuingCreditsEachInterruptedPurchaseInTurn() throws Exception {
        game.interruptedPurchase(BillingGame.CROWNS_100);
        game.interruptedPurchase(BillingGame.CROWNS_500);
        assertEquals(2, requestPending().size());

        // Takes the first interrupted purchase, CROWNS_100, while the second one waits.
        game.wrapper.continueInterruptedPurchase();
        IGPayment purchased = (IGPayment) BillingGame.awaitCall("onDidPurchased", 1).arg(0);
        assertEquals(BillingGame.CROWNS_100, purchased.getProductId());
        // World, market and player match the values interruptedPurchase sent to the server.
        assertEquals("w1", purchased.getWorldIdentifier());
        assertEquals("market1", purchased.getMarketIdentifier());
        assertEquals(42, purchased.getPlayerId());
        // The server's session shows done once the purchase is credited.
        assertEquals("done", game.server.sessions().get(0).getString("status"));

        // Reporting the currency as received consumes that purchase at the store, leaving one
        // owned, and the pending list is sent again with that one purchase.
        game.wrapper.didReceivePremiumCurrencyForProductionWithIdentifier(BillingGame.CROWNS_100);
        BillingGame.awaitCall("onPaymentDidFinish", 1);
        assertEquals(1, game.store.ownedPurchases().size());
        // The second update, since the requestPending call above made the first.
        assertEquals(1, ((List<?>) BillingGame.awaitCall("onPendingPurchasesUpdated", 2).arg(0)).size());

        // Moves on to the next waiting purchase, CROWNS_500.
        game.wrapper.completeInterruptedPurchase();
        assertEquals(BillingGame.CROWNS_500, ((IGPayment) BillingGame.awaitCall("onDidPurchased", 2).arg(0)).getProductId());
        game.wrapper.didReceivePremiumCurrencyForProductionWithIdentifier(BillingGame.CROWNS_500);
        BillingGame.awaitCall("onPaymentDidFinish", 2);
        assertTrue(game.store.ownedPurchases().isEmpty());
    }

    @Test
    public void aSessionTheServerDoesNotKnowOrCannotLookUpIsRestorable() throws Exception {
        game.interruptedPurchase(BillingGame.CROWNS_100);
        requestPending();
        // The fresh server knows none of the earlier sessions, so continuing cannot find this one.
        game.server.stop();
        game.server = PaymentServerStandIn.start();

        game.wrapper.continueInterruptedPurchase();

        BillingGame.awaitCall("onDidFailedAsRestoreable", 1);

        // The pending list is loaded again before the next attempt.
        requestPending();
        // This time the server answers as unavailable, which also leaves the purchase restorable.
        game.server.setUnavailable(true);
        game.wrapper.continueInterruptedPurchase();

        BillingGame.awaitCall("onDidFailedAsRestoreable", 2);
        assertEquals(0, BillingGame.count("onDidPurchased"));
    }

    @Test
    public void cancellingConsumesThePurchaseWithoutAPurchaseEvent() throws Exception {
        game.interruptedPurchase(BillingGame.CROWNS_100);
        requestPending();

        // Cancelling consumes the store's purchase, and none of the four purchase callbacks
        // counted below fires.
        game.wrapper.cancelInterruptedPurchase();

        assertTrue(game.store.ownedPurchases().isEmpty());
        assertTrue(requestPending().isEmpty());
        assertEquals(0, BillingGame.count("onDidPurchased") + BillingGame.count("onPaymentDidFinish")
                + BillingGame.count("onPaymentDidFail") + BillingGame.count("onDidCancelled"));
    }

    @Test
    public void aNewPurchaseWhileRestorablePaymentsWaitStartsNothing() throws Exception {
        game.interruptedPurchase(BillingGame.CROWNS_100);
        requestPending();

        // Asked for while a restorable payment is waiting.
        game.wrapper.purchaseProduct(BillingGame.CROWNS_500);

        // Lets 27 looper passes, about 0.5 s, go by; afterwards the only session is the one
        // interruptedPurchase opened.
        Await.within(25, () -> false);
        assertEquals(1, game.server.sessions().size());
    }
}
