/*
 * No store is installed here, so connecting finds no billing service. The native side gets
 * onFailedToConnectToService with the quoted message as its first argument.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;

import com.soldelin.foeandroid.extensions.payment.IGPaymentWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingWithoutStoreTest {

    @Test
    public void connectWithoutAStoreFails() {
        Robolectric.buildActivity(foeandroid.class).setup();
        // Attached before connect so that the failure callback has a native target to reach.
        IGPaymentWrapper.getWrapper().addTarget();

        IGPaymentWrapper.getWrapper().connect();

        assertEquals("No Service available to handle that Intent.",
                BillingGame.awaitCall("onFailedToConnectToService", 1).arg(0));
    }
}
