/*
 * Connecting twice must give a second onConnectedToService call. After the native target is
 * detached, a product request must reach no native callback.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class BillingConnectionTest {

    @Test
    public void connectReachesTheStoreAndASecondConnectReplaysIt() throws Exception {
        BillingGame game = new BillingGame();

        game.wrapper.connect();
        BillingGame.awaitCall("onConnectedToService", 1);
        game.wrapper.connect();
        BillingGame.awaitCall("onConnectedToService", 2);

        game.wrapper.removeTarget();
        // Cleared so that only calls made after removeTarget count.
        NativeGame.calls.clear();
        game.listProducts(BillingGame.CROWNS_100);
        // Up to 77 looper passes with 76 sleeps of 20 ms, about 1.5 s; within returns false when
        // no call came in that time.
        assertFalse(Await.within(75, () -> !NativeGame.calls.isEmpty()));
        game.close();
    }
}
