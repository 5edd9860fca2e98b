/*
 * Checks what may start a purchase. A non-numeric player id throws NumberFormatException and
 * leaves the earlier config in place. An unlisted product, or a second product while one is in
 * progress, opens no server session, and after a cancelled buy flow the next product starts.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PurchaseStartTest extends PurchaseFixture {

    @Test
    public void onlyAListedProductStartsAndOnlyWhenNoPurchaseIsInProgress() throws Exception {
        try {
            game.wrapper.setPurchaseConfig("w2", "market2", "forty-two");
            fail("a player id that is not a number is taken");
        } catch (NumberFormatException expected) {
        }
        game.wrapper.purchaseProduct(BillingGame.UNKNOWN);

        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        assertEquals(1, game.server.sessions().size());
        assertEquals("42", game.lastSession().getString("player"));
        assertEquals("w1", game.lastSession().getString("world"));
        game.wrapper.purchaseProduct(BillingGame.CROWNS_500);
        // Waits a short time on a condition that never holds, giving a wrongly started purchase
        // time to reach the server before the count is checked.
        Await.within(25, () -> false);
        assertEquals(1, game.server.sessions().size());

        game.deliverBuyResult();
        BillingGame.awaitCall("onDidCancelled", 1);
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_500);
        assertEquals(BillingGame.CROWNS_500, game.lastSession().getString("productId"));
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidCancelled", 2);
    }
}
