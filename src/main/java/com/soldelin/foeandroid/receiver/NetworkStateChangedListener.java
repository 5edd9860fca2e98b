/*
 * Declares the native callback that receives network state codes from NetworkStateReceiver.
 */
package com.soldelin.foeandroid.receiver;

public class NetworkStateChangedListener {
    
    public native void onChangeNetworkState(int networkState);
    
}
