/*
 * Starts the game activity under several push states and checks the push plugin. The first
 * registration is stored in shared preferences with the device's Android id and service "google",
 * and stored ids are reused without a new registration. Missing Play services block registration,
 * unregistering goes to the push service and its answer clears the ids, and an error answer
 * changes nothing. Messages received while paused become notifications. Broadcasts play the push
 * service's answers and incoming messages.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.soldelin.foeandroid.extensions.PushNotification.FoePushPlugin;
import com.soldelin.tools.pushnotifications.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/**
 * Only the first test's start sends a registration: every other test starts with stored ids or
 * without Play services, as the push stand-in keeps the context it was first made with.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The availability is a static value that one test changes, so each test resets it to
        // SUCCESS before starting.
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the three keys a finished registration leaves, so a start finds ids and skips
     * registering.
     */
    private void storeIds() {
        prefs.edit().putString("registration_id", "stored-reg").putString("device_id", "stored-device")
                .putString("service", "google").commit();
    }

    private static FoePushPlugin plugin() {
        return (FoePushPlugin) FoePushPlugin.getInstance();
    }

    /**
     * Delivers a REGISTRATION broadcast to this app with one extra, the way the push service
     * answers a register or unregister request.
     */
    private static void answer(String extra, String value) {
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(extra, value);
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        Await.until(() -> true);
    }

    /**
     * True if any REGISTRATION broadcast was sent in this test; because answer() sends one itself,
     * this check only means something before any answer is given.
     */
    private static boolean registrationSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRegistrationAtTheFirstStartIsStoredAndReachesThePlugin() {
        // The Android id is set before the start so the plugin reads this value as the device id.
        String androidId = "9774d56d682e549c";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Robolectric.buildActivity(foeandroid.class).setup();

        Await.until(() -> !plugin().getRegistrationID().isEmpty());

        assertTrue(plugin().getRegistrationID().contains(FoePushPlugin.SENDER_ID));
        assertEquals(plugin().getRegistrationID(), prefs.getString("registration_id", null));
        assertEquals(androidId, prefs.getString("device_id", null));
        assertEquals(androidId, plugin().getDeviceID());
        assertEquals("google", prefs.getString("service", null));
    }

    @Test
    public void aLaterStartReusesTheStoredIds() {
        storeIds();
        Robolectric.buildActivity(foeandroid.class).setup();

        assertEquals("stored-reg", plugin().getRegistrationID());
        assertEquals("stored-device", plugin().getDeviceID());
        assertFalse(registrationSent());
    }

    @Test
    public void withoutPlayServicesNothingIsSentAndARecoverableCodeShowsTheDialog() {
        // SERVICE_INVALID is checked first, because otherwise getLatestDialog would return the
        // dialog that the later SERVICE_MISSING start shows.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_INVALID;
        Robolectric.buildActivity(foeandroid.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        Robolectric.buildActivity(foeandroid.class).setup();
        // SERVICE_MISSING is treated as recoverable, so this start shows a dialog, while neither
        // start registers or stores an id.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Await.until(() -> true);
        assertFalse(registrationSent());
        assertFalse(prefs.contains("registration_id"));
    }

    @Test
    public void unregistrationGoesToThePushServiceAndItsAnswerClearsTheIds() {
        storeIds();
        foeandroid activity = Robolectric.buildActivity(foeandroid.class).setup().get();

        // With no push service installed, the call still returns true but starts no service.
        assertTrue(plugin().unregister("sender-7"));
        assertNull(shadowOf(activity).getNextStartedService());

        Host.installPushService();
        assertTrue(plugin().unregister("sender-7"));

        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", sent.getAction());
        assertEquals(Host.PUSH, sent.getComponent());
        assertEquals("sender-7", sent.getStringExtra("sender"));
        assertTrue(sent.getParcelableExtra("app") instanceof PendingIntent);

        // The unregistered extra carries the app's package name, and this answer removes all three
        // stored keys.
        answer("unregistered", "com.soldelin.foeandroid");
        assertFalse(prefs.contains("registration_id"));
        assertFalse(prefs.contains("device_id"));
        assertFalse(prefs.contains("service"));
    }

    @Test
    public void anErrorAnswerStoresNothing() {
        storeIds();
        Robolectric.buildActivity(foeandroid.class).setup();

        // An error answer leaves both the stored registration id and the plugin's copy as they
        // were.
        answer("error", "SERVICE_NOT_AVAILABLE");

        assertEquals("stored-reg", prefs.getString("registration_id", null));
        assertEquals("stored-reg", plugin().getRegistrationID());
    }

    /**
     * Delivers a RECEIVE broadcast as an incoming push message with its alert text and collapse
     * key; a null key is sent as a null extra.
     */
    private static void push(String alert, String collapseKey) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("alert", alert).putExtra("collapse_key", collapseKey);
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        Await.until(() -> true);
    }

    @Test
    public void messagesInTheBackgroundPostOneNotificationPerCollapseKeyAndEachOpensTheGame() {
        storeIds();
        ActivityController<foeandroid> game = Robolectric.buildActivity(foeandroid.class).setup();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // While the activity is resumed, a message posts no notification.
        push("ignored while playing", "news");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        game.pause();
        push("Your city needs you", "news");
        push("Your city still needs you", "news");

        // Both news messages share one notification id, "news".hashCode(), so the second replaces
        // the first and its text is the one shown.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification("news".hashCode());
        assertEquals("foeandroid", shadowOf(notification).getContentTitle());
        assertEquals("Your city still needs you", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.icon);
        assertEquals(foeandroid.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((shadowOf(notification.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        push("The battle is won", "battle");
        push("A message without a key", null);
        // Counting through: the news notification makes 1, battle adds a second id, and the
        // message without a key adds a third, so a missing key gets its own notification.
        assertEquals(3, shadowOf(notifications).size());
        // Posting the later notifications leaves the first one's tap intent live.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }
}
