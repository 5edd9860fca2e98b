/*
 * Checks how a product list request splits its answer. Ids the store knows come back together
 * through onProductList, and ids it does not know come back through onUnkownProductFound. A
 * request with no known id gives only onProductListUnavailable.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelin.androidpayment.IGRemoteProduct;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    private BillingGame game;

    @Before
    public void start() throws Exception {
        game = new BillingGame();
    }

    @After
    public void stop() {
        game.close();
    }

    /**
     * Turns a list of IGRemoteProduct into "id cents currency;" entries in list order, so one
     * string comparison checks ids, prices and their order at once.
     */
    private static String describe(Object products) {
        StringBuilder text = new StringBuilder();
        for (Object product : (List<?>) products) {
            IGRemoteProduct remote = (IGRemoteProduct) product;
            text.append(remote.getProductId()).append(' ').append(remote.getExpectedPriceInCents())
                    .append(' ').append(remote.getCurrencyCode()).append(';');
        }
        return text.toString();
    }

    @Test
    public void listGivesTheStoresProductsAndTheIdsItDoesNotKnow() {
        game.listProducts(BillingGame.CROWNS_100, BillingGame.UNKNOWN, BillingGame.CROWNS_500);

        NativeGame.Call list = BillingGame.awaitCall("onProductList", 1);
        NativeGame.Call unknown = BillingGame.awaitCall("onUnkownProductFound", 1);
        assertEquals("foe_100_crowns 499 EUR;foe_500_crowns 1999 EUR;", describe(list.arg(0)));
        // The unknown ids arrive as a list of products too, and this list holds exactly one entry:
        // the id the store lacks.
        assertEquals(BillingGame.UNKNOWN, ((IGRemoteProduct) ((List<?>) unknown.arg(0)).get(0)).getProductId());
        assertEquals(1, ((List<?>) unknown.arg(0)).size());
    }

    @Test
    public void aStoreThatKnowsNoneOfTheIdsGivesUnavailable() {
        game.listProducts(BillingGame.UNKNOWN);

        BillingGame.awaitCall("onProductListUnavailable", 1);
        // No list callback is recorded at all, not even an empty one.
        assertTrue(NativeGame.named("onProductList").isEmpty());
    }
}
