/*
 * On each broadcast, reads the active network's connection type and passes it to native code
 * through NetworkStateChangedListener. When no network is connected, it sends -1 instead.
 * checkAndUpdateConnectionState is public and static, so it can also be called outside a
 * broadcast.
 */
package com.soldelin.foeandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * ConnectivityManager type constants are never negative, so -1 means no connected network.
     */
    private static final int TYPE_UNREACHABLE = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	checkAndUpdateConnectionState(context);
    }
    
    public static void checkAndUpdateConnectionState(Context context) {
        int networkState = currentNetworkState(context);
        Log.d("", "Received Network State Change: " + networkState);
        
        // Calling the native method before its library is loaded throws UnsatisfiedLinkError.
        // Catching it keeps onReceive from crashing the process.
        try {
	        NetworkStateChangedListener listener = new NetworkStateChangedListener();
	        listener.onChangeNetworkState(networkState);
        } catch (UnsatisfiedLinkError e) {
        	System.err.println("Native Code Library seems not to be loaded" + e);
        }
    }

    private static int currentNetworkState(Context context) {
    	int currentNetworkState = TYPE_UNREACHABLE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null active network, or one not yet connected, keeps TYPE_UNREACHABLE. For example, a
        // connected Wi-Fi network yields TYPE_WIFI (1).
        boolean isConnected = networkInfo != null && networkInfo.isConnected(); 
        if (isConnected) {
        	currentNetworkState = networkInfo.getType();
        }
        return currentNetworkState;
    }
}
