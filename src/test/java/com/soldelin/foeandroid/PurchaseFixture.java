package com.soldelin.foeandroid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The started game ready to buy, for the purchase tests. The payment library starts each buy flow
 * on the first activity it was given, so a scenario with a buy flow takes a test class (a JVM).
 */
@RunWith(RobolectricTestRunner.class)
abstract class PurchaseFixture {

    BillingGame game;

    @Before
    public void start() throws Exception {
        game = new BillingGame();
        // Each test gets a new game that can already buy, and it is closed after the test.
        game.readyToBuy();
    }

    @After
    public void stop() {
        game.close();
    }
}
