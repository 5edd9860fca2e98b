package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One purchase stack a JVM: the payment library keeps the first activity it was given. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTimeOutTest {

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
    public void noPremiumCurrencyWithinTheTimeOutFails() {
        game.purchaseUntilBuyFlow(BillingGame.CROWNS_100);
        game.store.markPaid();
        game.deliverBuyResult();
        BillingGame.awaitCall("onDidPurchased", 1);

        BillingGame.awaitCall("onPaymentDidFail", 1);
        assertEquals(0, BillingGame.count("onPaymentDidFinish"));
    }
}
