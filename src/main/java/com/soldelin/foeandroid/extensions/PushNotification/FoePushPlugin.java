package com.soldelin.foeandroid.extensions.PushNotification;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.PushBroadcastReceiver;
import com.soldelin.tools.pushnotifications.Registration;
import com.soldelin.tools.pushnotifications.extension.PushNotificationsPlugin;

/**
 * Notification handling for android
 * 
 * The {@see FoePushPlugin} covers all registration and unregistration methods
 * to register for {@see PushNotifications}. 
 */
public class FoePushPlugin implements PushNotificationsPlugin{
	
	/**
	 * Set only by the constructor; stays null until the first FoePushPlugin is built, and a later
	 * construction replaces it.
	 */
	private static FoePushPlugin m_instance;

	/*
	 *  Add com.google.android.gcm project number from Google API here
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	/* The deviceID is a unique identifier which distinguishes the
	 * registered smartphone from all others. 
	 */
    private static String m_deviceID;	
    
    /* The RegistrationID is a identifier which distinguishes between one smartphone and the
     * different applications we have on the device
     */
    private static String m_registrationID;
	
	protected static final String ACTION_INIT = "init";
	
	protected static final String ACTION_REGISTER = "register";
	
	protected static final String ACTION_UNREGISTER = "unregister";
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Returns the most recently constructed plugin, or null if none has been created yet.
	 */
	public static Object getInstance() {
		return m_instance;
	}
	
	/**
	 * Clears both identifiers and hooks this plugin into the broadcast receiver so later
	 * registration callbacks reach onRegisterSuccess.
	 */
	public FoePushPlugin() {
		m_deviceID = "";
		m_registrationID = "";
		
		PushBroadcastReceiver.registerPushNotificationsPlugin(this);
		
		// Each construction overwrites the shared identifiers and the instance, so only the latest
		// plugin is reachable here.
		m_instance = this;
	}
	
	
	public String getDeviceID() {
		return m_deviceID;
	}
	
	public String getRegistrationID() {
		return m_registrationID;
	}
	
	public String getSenderId() {
		return SENDER_ID;
	}
	
	public boolean register(){
            
		Context context = foeandroid.getContext();

		// Sending registration information only if necessary
		if ( Registration.isRegisteredForPushNotifications(context)  ) {
			// Already registered: reuse the stored identifiers and report success at once instead
			// of sending a new registration.
			m_deviceID = Registration.getDeviceId(context);
			m_registrationID = Registration.getRegistrationId(context);
			onRegisterSuccess(m_deviceID, m_registrationID);
		} 
		else {
                    // A new registration is sent only when Play Services is available; otherwise
                    // nothing is sent and the identifiers stay empty.
                    if (checkForPlayServices()) {
                        Registration.sendRegistration(foeandroid.getContext(), SENDER_ID);
                    }
		}

		// Always true, even when no registration was sent, so the result says nothing about
		// success.
		return true;
	}
	
	private boolean checkForPlayServices() {
	     // Any code other than SUCCESS makes this return false, whether or not the user can
	     // recover.
	     int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(foeandroid.getContext());
	     boolean result = true;
	    
	     if (resultCode != ConnectionResult.SUCCESS) {
	    	 result = false;
	    	 
	         if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	             // Needs a current activity to show the dialog; the request code comes back
	             // through the activity's result callback.
	             GooglePlayServicesUtil.getErrorDialog(resultCode, foeandroid.getActivity(),
	                     PLAY_SERVICES_RESOLUTION_REQUEST).show();
	             
	         } else {
	             System.out.println("Unsupported device");
	         }
	     }
	     
	     return result;
	}
	
	
	public boolean unregister(String senderId){
		// Success is reported right after the request is sent, without waiting for a reply.
		Registration.sendUnregistration(foeandroid.getContext(), senderId);
		onUnregisterSuccess();
		
		return true;
	}
	

	@Override
	public void onRegisterSuccess(String deviceID, String registrationID) {
		// Overwrites the identifiers that register() and getDeviceID/getRegistrationID expose.
		m_registrationID = registrationID;
		m_deviceID = deviceID;
	}

	@Override
	public void onUnregisterSuccess() {		
	}

	@Override
	public void onRegistrationFails(String errorMessage){
	}


}
