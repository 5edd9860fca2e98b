/*
 * Checks what the activity's pause, resume and result handling pass on: the static foreground
 * flag, the billing connection's state, and on resume one network-state report to the native side.
 * billingResumed is the probe used for billing's state.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.soldelin.foeandroid.extensions.payment.IGPaymentWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private ActivityController<foeandroid> controller;

    @Before
    public void start() {
        // setup() leaves the activity resumed, so each test starts in the foreground with billing
        // resumed.
        controller = Robolectric.buildActivity(foeandroid.class).setup();
    }

    /** Billing claims a result of request code 10001 only while its store connection is resumed. */
    private static boolean billingResumed() {
        return IGPaymentWrapper.getWrapper().handleActivityResult(10001, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void pauseAndResumeReachTheFlagBillingAndNetwork() {
        controller.pause();
        assertFalse(foeandroid.getAppIsInForeground());
        assertFalse(billingResumed());

        // Cleared after the pause, so the report made by the resume is the only call counted.
        NativeGame.calls.clear();
        controller.resume();
        assertTrue(foeandroid.getAppIsInForeground());
        assertTrue(billingResumed());
        assertEquals(1, NativeGame.named("onChangeNetworkState").size());
        // The test expects TYPE_MOBILE, the type of the active network Robolectric gives by
        // default.
        assertEquals(ConnectivityManager.TYPE_MOBILE, NativeGame.named("onChangeNetworkState").get(0).arg(0));
    }

    @Test
    public void resumeOnThreadResumesBillingAndSetsTheFlagWithoutNetworkState() {
        controller.pause();
        NativeGame.calls.clear();

        // Run directly on the test thread; unlike a resume, it makes no native call.
        new ResumeOnThreadRunnable(controller.get()).run();

        assertTrue(foeandroid.getAppIsInForeground());
        assertTrue(billingResumed());
        assertTrue(NativeGame.calls.isEmpty());
    }

    @Test
    public void activityResultsGoToBillingFirstAndOthersToSuper() {
        assertTrue(billingResumed());
        assertFalse(IGPaymentWrapper.getWrapper().handleActivityResult(9000, Activity.RESULT_OK, null));
        // Code 9000 is not billing's and goes to the superclass, while 10001 is taken by billing;
        // these two calls pass when nothing throws.
        controller.get().onActivityResult(9000, Activity.RESULT_OK, null);
        controller.get().onActivityResult(10001, Activity.RESULT_CANCELED, null);
    }
}
