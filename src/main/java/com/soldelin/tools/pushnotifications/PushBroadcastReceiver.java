package com.soldelin.tools.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.soldelin.tools.pushnotifications.extension.PushNotificationsPlugin;

/**
 * Receives C2DM events and acts on registration or message receipt. Subclasses handle received messages.
 * If a message is received, the abstract method {@link #handleMessage} is called.
 */
public abstract class PushBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "PushBroadcastReceiver";

	/** plugin notified about registration results **/
	private static PushNotificationsPlugin pushNotificationsPlugin;

	/**
	 * Dispatches by action; any other action is silently ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive push called");
		String action = intent.getAction();
		
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)){
			handleRegistration(context, intent);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)){
			handleMessage(context, intent);
		}
	}

	/**
	 * received a message.
	 * @param context
	 * @param intent
	 */
	protected abstract void handleMessage(Context context, Intent intent);

	/**
	 * received registration answer. In case of success it contains the registrationId.
	 * @param context
	 * @param intent
	 */
	private void handleRegistration(Context context, Intent intent) {
		// Extras are checked in priority order: error, then unregistered, then registration_id.
		Log.d(TAG, "handle registration in Broadcast receiver");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		String registrationId = intent.getStringExtra("registration_id");
		// The ANDROID_ID is read on every registration answer but only used on success.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// An intent carrying none of the three extras is ignored.
		if (error != null) {
			onRegistrationFails(context, error);
		} else if (unregistered != null) {
			unregisterSuccessResponse(context);
		} else if (registrationId != null) {
			registerSuccessResponse(context, deviceId, registrationId);
		}
	}

	/**
	 * called if the registration answer contains an error
	 * @param context
	 * @param error
	 */
	protected void onRegistrationFails(Context context, String error) {
		Log.e(TAG, "Error: " + error);
		// The plugin is optional; results are logged and persisted even when none is registered.
		if (pushNotificationsPlugin != null) {
			pushNotificationsPlugin.onRegistrationFails(error);
		}
	}

	/**
	 * called in case of successful registration
	 * 
	 * @param context
	 * @param deviceId 
	 * @param registrationId - id of registration
	 */
	protected void registerSuccessResponse(Context context, String deviceId,String registrationId) {
		Log.d(TAG, "reg success, device: " + deviceId + ", regId: " + registrationId);
		// Preferences are written before the plugin is told, so the plugin can already read the
		// stored ids.
		Registration.saveData( context, registrationId, deviceId );
		if (pushNotificationsPlugin != null) {
			pushNotificationsPlugin.onRegisterSuccess(deviceId, registrationId);
		}
	}
	
	/**
	 * called in case of unregister to remove the registration stuff
	 * 
	 * @param context
	 */
	protected void unregisterSuccessResponse(Context context ) {
		Log.d(TAG, "unregister success");
		// Stored ids are cleared before the plugin is notified.
		Registration.clearData( context );
		if (pushNotificationsPlugin != null) {
			pushNotificationsPlugin.onUnregisterSuccess();
		}
	}
	
	/**
	 * sets the plugin notified about registration results
	 * @param plugin
	 */
	public static void registerPushNotificationsPlugin(PushNotificationsPlugin plugin) {
		// Only one plugin is held; a second registration replaces the first.
		pushNotificationsPlugin = plugin;
	}
		
	/**
	 * removes the plugin notified about registration results
	 * @param plugin
	 */
	public static void unregisterPushNotificationsPlugin(PushNotificationsPlugin plugin) {
		// Clears whatever plugin is set, even if it differs from the argument.
		pushNotificationsPlugin = null;
	}
}
