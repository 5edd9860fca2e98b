/*
 * Reports the current connection as an int: the ConnectivityManager type of the active network
 * when it is connected, or -1 when it is not. getConnectionStatusSyncronous refreshes the shared
 * static status and then returns it. Because RUN_ON_UI_THREAD is false, the query runs on the
 * caller's thread. The other path posts the query to the UI thread and blocks until it finishes.
 */
package com.soldelin.foeandroid.extensions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldelin.foeandroid.foeandroid;

public class NetworkReachabilityAndroid {

	// Code for getting network reachability information in JAVA, for Android.

	private static int connectionStatus = NetworkReachabilityAndroid.TYPE_UNREACHABLE;
	private static final int TYPE_UNREACHABLE = -1;
	private static final boolean RUN_ON_UI_THREAD = false;

	public static int getConnectionStatusSyncronous() {
		if (NetworkReachabilityAndroid.RUN_ON_UI_THREAD) {
			NetworkReachabilityAndroid.updateConnectionStatusOnUiThread();
		} else {
			NetworkReachabilityAndroid.updateConnectionStatus();
		}
		return NetworkReachabilityAndroid.connectionStatus;
	}

	private static void updateConnectionStatus() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) foeandroid.getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// unreachable.
		final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (isConnected) {
			// E.g. a connected Wi-Fi network yields ConnectivityManager.TYPE_WIFI (1).
			NetworkReachabilityAndroid.connectionStatus = activeNetwork.getType();
		} else {
			NetworkReachabilityAndroid.connectionStatus = TYPE_UNREACHABLE;
		}
	}

	private static void updateConnectionStatusOnUiThread() {
		// run the update on the UI thread and wait until it has finished,
		// so we don't return before we've actually got the connection status
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				NetworkReachabilityAndroid.updateConnectionStatus();
				synchronized (this) {
					this.notify();
				}
			}
		};
		// The lock on r is taken before posting, so the runnable blocks on synchronized(this)
		// until wait releases it, and its notify cannot fire before the wait begins.
		synchronized (r) {
			foeandroid.getActivity().runOnUiThread(r);
			try {
				// If interrupted, the stack trace is printed and the method returns, possibly
				// before the status has been updated.
				r.wait();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
