/*
 * Drives the payment library directly, without the game activity. It registers a Google Play
 * purchase controller on a plain activity, asks for the store's product and buys it. It then
 * checks that the buy flow runs in a separate StartMarket activity whose result reaches the
 * purchase. The observer collects events into a map that the test polls, and the server's session
 * token reappears in the started activity's extra data.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentObservable;
import com.soldelin.androidpayment.controller.IGLocalProduct;
import com.soldelin.androidpayment.controller.IGProduct;
import com.soldelin.androidpayment.controller.IGPurchaseConfig;
import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.androidpayment.controller.IGPurchaseController.IGPurchaseEvent;
import com.soldelin.androidpayment.google.iabadapter.StartMarket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BillingStandIn;
import standin.Host;
import standin.PaymentServerStandIn;

/** A caller of the payment library whose config buys through the StartMarket activity. */
@RunWith(RobolectricTestRunner.class)
public class StartMarketTest {

    /**
     * Keeps the latest parameter for each observed event, and a later event of the same kind
     * replaces the earlier one. The test polls this map with Await while the observer fills it.
     */
    private final Map<IGPurchaseEvent, Object> events = new ConcurrentHashMap<IGPurchaseEvent, Object>();

    @Test
    public void startMarketRunsTheBuyFlowAndHandsTheResultToThePurchase() throws Exception {
        BillingStandIn store = Host.installStore(BillingStandIn.product("foe_100_crowns", "100 crowns", "4,99 €", 4990000, "EUR"));
        PaymentServerStandIn server = PaymentServerStandIn.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IGPurchaseController.registerPurchaseController(game, new IGPaymentConfig(
                IGPaymentConfig.ConfigPaymentProvider.GooglePlay, "key", IGPaymentConfig.ConfigPaymentBackend.production, true));
        IGPurchaseController controller = IGPurchaseController.getPurchaseController();
        IGPaymentObservable.IGPaymentObserver<IGPurchaseEvent, Object> observer = (event, param) -> events.put(event, param);
        controller.addTarget(observer, IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
        controller.addTarget(observer, IGPurchaseEvent.IGPurchaseEventPurchased);

        ArrayList<IGLocalProduct> local = new ArrayList<IGLocalProduct>();
        // A local product is given as a lambda that returns its id.
        local.add(() -> "foe_100_crowns");
        controller.requestPurchasableProductsForLocalProducts(local);
        Await.until(() -> events.containsKey(IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated));
        // The updated event's parameter is the list of purchasable products; the first entry is
        // the one local product asked for.
        IGProduct product = ((List<IGProduct>) events.get(IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated)).get(0);
        IGPurchaseConfig config = new IGPurchaseConfig();
        config.setWorld("w1");
        config.setMarket("market1");
        config.setPlayerId(42);
        // A null second argument is accepted here, and world, market and player id go in through
        // the IGPurchaseConfig.
        controller.purchaseProduct(product, null, config);

        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        JSONObject session = server.sessions().get(0);
        assertEquals(StartMarket.class.getName(), started.getComponent().getClassName());
        assertEquals("foe_100_crowns", started.getStringExtra(StartMarket.PURCHASE_SKU));
        // The extra data is JSON whose token equals the session's, so the started activity carries
        // the session the server opened.
        assertEquals(session.getString("token"), new JSONObject(started.getStringExtra(StartMarket.PURCHASE_EXTRA_DATA)).getString("token"));

        // The StartMarket activity is built from the started intent so it receives the SKU and the
        // extra data.
        StartMarket market = Robolectric.buildActivity(StartMarket.class, started).setup().get();
        store.markPaid();
        Host.deliverBuyResult(market, store);

        Await.until(() -> events.containsKey(IGPurchaseEvent.IGPurchaseEventPurchased));
        // Handing over the result ends the StartMarket activity, and the session on the server is
        // marked done.
        assertTrue(market.isFinishing());
        assertEquals("done", server.sessions().get(0).getString("status"));
        server.stop();
    }
}
