/*
 * Checks that the game reduces the active network to one number: the network type when connected
 * and -1 otherwise. The number is checked both when asked for directly and when a connectivity
 * broadcast makes the game report onChangeNetworkState to the native side.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldelin.foeandroid.extensions.NetworkReachabilityAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private ConnectivityManager connectivity;

    @Before
    public void start() {
        Robolectric.buildActivity(foeandroid.class).setup();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The activity's resume already reports the network once, as LifecycleTest shows; clearing
        // keeps that report out of the broadcast checks.
        NativeGame.calls.clear();
    }

    private void setNetwork(NetworkInfo.DetailedState state, int type) {
        // The network is always marked available but is connected only for CONNECTED, so a
        // CONNECTING network reads as unreachable.
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    private static int broadcastConnectivityChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the first report arrives, or fails at Await.until's limit, and then takes
        // that report's integer argument.
        Await.until(() -> !NativeGame.named("onChangeNetworkState").isEmpty());
        return (Integer) NativeGame.named("onChangeNetworkState").get(0).arg(0);
    }

    @Test
    public void connectedNetworkGivesItsType() {
        setNetwork(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI);

        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkReachabilityAndroid.getConnectionStatusSyncronous());
        assertEquals(ConnectivityManager.TYPE_WIFI, broadcastConnectivityChange());
    }

    @Test
    public void networkStillConnectingIsUnreachable() {
        setNetwork(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE);

        assertEquals(-1, NetworkReachabilityAndroid.getConnectionStatusSyncronous());
        assertEquals(-1, broadcastConnectivityChange());
    }

    @Test
    public void noNetworkIsUnreachable() {
        // With no active network the answer is -1, the same as for a network that is still
        // connecting.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals(-1, NetworkReachabilityAndroid.getConnectionStatusSyncronous());
        assertEquals(-1, broadcastConnectivityChange());
    }
}
