package com.soldelin.tools.pushnotifications;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.List;

/**
 * Handles the C2DM registration and some stuff related to that
 *
 */
public class Registration {
    private static final String TAG = "Push Registration";
    
    /**
     * Created lazily on the first background registration and then reused.
     */
    private static GoogleCloudMessaging gcm;
    
    private static String regId;

    /**
     * Runs off the main thread because gcm.register blocks on the network. Failures are only
     * printed; no callback reaches the plugin.
     */
    public static void sendRegistration(final Context context, final String senderId) {
    	new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
	    		String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
                    regId = gcm.register(senderId);
                    msg = "Registered successfully, regId = " + regId;
	            	System.out.println(msg);
	            	// Only the registration id is stored here; device_id and service are left as
	            	// they were.
	            	Registration.saveRegistrationId(context, regId);	
	            } catch (IOException ex) {
	                msg = "Error: " + ex.getMessage();
	            	System.out.println(msg);
	            }
				return null;
			}
    	}.execute();
    }

    /**
     * Unregister device by sending an unregister intent.
     */
    public static void sendUnregistration(Context context, String senderId) {
        // Unregistration uses the C2DM intent path, while registration goes through
        // GoogleCloudMessaging.
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        sendIntent(unregIntent, context, senderId);
    }

    /**
     * Store registration id and device id into app-specific shared preferences.
     */
    public static void saveData(Context context, String registrationID, String deviceID) {
        Log.d(TAG, "Store regId["+registrationID+"], deviceId["+deviceID+"] into prefs");
  		SharedPreferences.Editor ed = getPreferencesEditor( context );
  		ed.putString( "registration_id", registrationID );
  		ed.putString( "device_id", deviceID);
  		ed.putString( "service", "google" );
  		// commit writes synchronously, so values are on disk before the plugin is called.
  		ed.commit();
    }

    /**
     * Saves the regId into app-specific shared preferences
     * @param context
     * @param registrationId
     */
    public static void saveRegistrationId(Context context, String registrationId) {
  		SharedPreferences.Editor ed = getPreferencesEditor( context );
  		ed.putString( "registration_id", registrationId );
  		ed.commit();
    }
    
    private static SharedPreferences getPreferences(Context context) {
        return context
                .getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE);
    }
   
    private static SharedPreferences.Editor getPreferencesEditor( Context context ) {
        return getPreferences( context ).edit();
    }

    /**
     * Clear registration id, device id and service from these shared preferences
     */
    public static void clearData(Context context) {
  		SharedPreferences.Editor ed = getPreferencesEditor( context );
  		ed.remove( "registration_id" );
  		ed.remove( "device_id" );
  		ed.remove( "service" );
  		ed.commit();
    }
    
    /**
     * checks whether client has a registration id stored, whether it contains a device id as well is not checked
     * @param context - app context
     * @return
     */
    public static boolean isRegisteredForPushNotifications( Context context ) {
    	// An id that is missing and one stored as an empty string both count as not registered.
    	String registerID 	= getPreferences( context ).getString( "registration_id", "" );
    	return !"".equals(registerID);
    }
    
    
    /**
     * Get registration id from these shared preferences
     */
    public static String getRegistrationId(Context context) {
    	// Returns an empty string, never null, when nothing is stored.
    	return getPreferences( context ).getString( "registration_id", "" );
    }

    /**
     * Get device id from these shared preferences
     */
    public static String getDeviceId(Context context) {
      	return getPreferences( context ).getString( "device_id", "" );
    }
    
    /**
     * Helper method to send a registration/unregistration intent.
     */
    private static void sendIntent(Intent intent, Context context, String senderId) {
        /*
         * Indicate application for sending the message
         */
        Intent appBaseIntent = new Intent();
        appBaseIntent.setPackage(context.getPackageName());
        // The pending intent identifies this app's package to the service that receives the
        // intent.
        PendingIntent appIntent = PendingIntent.getBroadcast(context, 0, appBaseIntent, 0);
        intent.putExtra("app", appIntent);

        /*
         * Indicate who is to receive registration status.
         */
        intent.putExtra("sender", senderId);

        /*
         * Address the first resolved service explicitly.
         */
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.CUPCAKE) {
            List<ResolveInfo> services =context.getPackageManager().queryIntentServices(intent, 0);
            ResolveInfo info = null;
            if (services != null && !services.isEmpty()) {
                // If several services match, the first one resolved is used.
                info = services.get(0);
            }
            if (info != null) {
                String packageName = info.serviceInfo.packageName;
                String className = info.serviceInfo.name;
                ComponentName component = new ComponentName(packageName, className);
                intent.setComponent(component);
            } else {
                // Without a component the intent is implicit, which startService refuses.
                Log.e(TAG, "Failed to resolve C2DM service - startup cannot proceed");
                return;
            }

        }


        context.startService(intent);
        Log.i(TAG, "Successfully sent registration intent for C2DM");
    }
}
