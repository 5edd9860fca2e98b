package com.soldelin.tools.pushnotifications.extension;

/**
 * interface describing callbacks invoked by the push broadcast receiver
 *
 */
public interface PushNotificationsPlugin {

   /**
    * Is called after successful registering to GCM
    *
    * @param deviceId
    * @param registrationId
    */
   public void onRegisterSuccess(String deviceId, String registrationId);

   /**
    * Is called after unsuccessful registering or unregistering to GCM
    *
    * @param errorMessage
    */
   public void onRegistrationFails(String errorMessage);

	/**
	* Is called after successful unregistering from GCM
	*
	*/
	public void onUnregisterSuccess();
	
}
