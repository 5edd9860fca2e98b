/*
 * Checks how the game's startup and AdXImpl feed the AdXConnect tracker. Startup registers the key
 * and the application context, and each event carries that context first. A deep-link event
 * appears only when the launch URI has a non-empty ADXID, and the tracking flags read back what
 * was set.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.AdX.tag.AdXConnect;
import com.soldelin.foeandroid.extensions.AdXImpl;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdXTest {

    @Before
    public void clear() {
        // AdXConnect.events is static and outlives each test, so it is emptied before every one.
        AdXConnect.events.clear();
    }

    private static void launch(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // Each call builds a new activity, so DeepLinkLaunch reads the URI of the most recent
        // launch.
        Robolectric.buildActivity(foeandroid.class, intent).setup();
    }

    @Test
    public void startAndEventsReachTheTrackerWithTheApplicationContext() {
        launch(null);
        assertEquals("YOUR_ADX_KEY", AdXConnect.key);
        // The tracker holds the application object itself, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), AdXConnect.startContext);

        AdXImpl.ConnectEventInstance("Sale", "foe_100_crowns", "4.99", "EUR");

        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication(), "Sale", "foe_100_crowns", "4.99", "EUR"),
                AdXConnect.events.get(0));
    }

    @Test
    public void deepLinkLaunchSendsTheAdxIdOfTheLaunchUri() {
        launch("game://open?ADXID=campaign7");

        AdXImpl.DeepLinkLaunch();

        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication(), "DeepLinkLaunch", "campaign7", ""),
                AdXConnect.events.get(0));
    }

    @Test
    public void deepLinkLaunchSendsNothingWithoutAnAdxId() {
        // Having no URI, a URI without a query, or an empty ADXID value all count as having no id.
        for (String uri : new String[] {null, "game://open", "game://open?ADXID="}) {
            launch(uri);
            AdXImpl.DeepLinkLaunch();
        }
        assertTrue(AdXConnect.events.isEmpty());
    }

    @Test
    public void trackingFlagsReadBackWhatWasSet() {
        launch(null);
        AdXImpl.setFirstBuy(true);
        AdXImpl.setTutorialFinishedTracked(true);
        AdXImpl.setRetentionTrackaed(true);
        assertTrue(AdXImpl.isFirstBuy() && AdXImpl.isTutorialFinishedTracked() && AdXImpl.isRetentionTrackaed());

        AdXImpl.setFirstBuy(false);
        assertFalse(AdXImpl.isFirstBuy());
    }
}
