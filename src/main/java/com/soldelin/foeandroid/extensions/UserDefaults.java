package com.soldelin.foeandroid.extensions;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldelin.foeandroid.foeandroid;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to store data locally on the device.
 */
public class UserDefaults {
	
	public static final String AD_X_FIRST_BOUGHT = "AD_X_FIRST_BOUGHT";
	public static final String AD_X_TRACKED_RETENTION = "AD_X_TRACKED_RETENTION";
	public static final String AD_X_TRACKED_TUTORIAL = "AD_X_TRACKED_TUTORIAL";
	public static final String AD_X_DEPP_LINK_LAUNCH = "AD_X_DEPP_LINK_LAUNCH";
	public static final String AD_X_USED_BEFORE = "AD_X_USED_BEFORE";
	public static final String AD_X_KEYS = "AD_X_PLAYER_KEY";
	
	private static SharedPreferences.Editor editor;
	private static SharedPreferences sharedPref;
	private static UserDefaults instance;
	private Dictionary<String, Hashtable> allUsers;
	
	/**
	 * Constructor
	 */
	private UserDefaults()
	{
		allUsers = new Hashtable<String, Hashtable>();
		sharedPref = foeandroid.getActivity().getPreferences(Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		
		// stored keys have the form "<accountId>-<key>"
		Iterator it = sharedPref.getAll().entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String[] strings = ((String)pairs.getKey()).split("-");
	        if (strings.length > 1)
	        {
	        	String id = strings[0];
	        	String key = strings[1];
	        	// The user must be registered before AddValue, because AddValue silently drops
	        	// values for unknown ids.
	        	AddUser(id);
	        	AddValue(id, key, pairs.getValue());
	        }
	    }
	}
	
	/**
	 * Check if given account id exists
	 */
	public boolean ContainsUser(String accountId) {
		return allUsers.get(accountId) != null;
	}
	
	/**
	 * Singleton instance getter
	 */
	public static UserDefaults Shared()
	{
		if(instance == null)
		{
			// This is lazy and not synchronized, and it needs foeandroid.getActivity() to be
			// available on first use.
			instance = new UserDefaults();
		}
		return instance;
	}
	
	/**
	 * Add user to the local storage
	 */
	public void AddUser(String accountId) {
		Hashtable element = allUsers.get(accountId);
		
		if (element == null) {
			allUsers.put(accountId, new Hashtable());
		}
	}
	
	/**
	 * Remove user from the local storage
	 */
	public void RemoveUser(String accountId) {
		Hashtable element = allUsers.get(accountId);
		
		if (element != null) {
			allUsers.remove(accountId);
			for (Object key : element.keySet()) editor.remove(accountId + "-" + key);
			editor.commit();
		}
	}
	
	/**
	 * Add a value in the local storage
	 */
	private boolean AddValue(String accountId, String key, Object value) {
		if (accountId == null) {
			return false;
		}
		
		Hashtable element = allUsers.get(accountId);
		
		if (element != null) {
			element.put(key, value);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Add an integer value in the local storage
	 */
	public void AddIntValue(String accountId, String key, int value) {
		if (AddValue(accountId, key, value)) {
			// Preferences are written only when the user already exists, so values for an
			// unregistered id are neither cached nor persisted.
			editor.putInt(accountId + "-" + key, value);
			editor.commit();
		}
	}
	
	/**
	 * Add a string value in the local storage
	 */
	public void AddStringValue(String accountId, String key, String value) {
		if (AddValue(accountId, key, value)) {
			editor.putString(accountId + "-" + key, value);
			editor.commit();
		}
	}
	
	/**
	 * Add a bool value in the local storage
	 */
	public void AddBoolValue(String accountId, String key, boolean value) {
		if (AddValue(accountId, key, value)) {
			editor.putBoolean(accountId + "-" + key, value);
			editor.commit();
		}
	}
	
	/**
	 * Returns stored int value for given key
	 */
	public int getIntValue(String accountId, String key) {
		Hashtable element = allUsers.get(accountId);
		
		if (element != null && element.containsKey(key)) {
			// This throws ClassCastException if the key was stored with a different type, for
			// example by AddBoolValue.
			return (Integer)element.get(key);
		}
		else {
			// A missing user or key reads as 0, which cannot be told apart from a stored 0.
			return 0;
		}
	}
	
	/**
	 * Returns stored string value for given key
	 */
	public String getStringValue(String accountId, String key) {
		Hashtable element = allUsers.get(accountId);
		
		if (element != null && element.containsKey(key)) {
			return (String)element.get(key);
		}
		else {
			// A missing user or key reads as an empty string.
			return "";
		}
	}
	
	/**
	 * Returns stored boolean value for given key
	 */
	public boolean getBoolValue(String accountId, String key) {
		Hashtable element = allUsers.get(accountId);
		
		if (element != null && element.containsKey(key)) {
			return (Boolean)element.get(key);
		}
		else {
			// A missing user or key reads as false, so a flag that was never tracked looks the
			// same as one explicitly set to false.
			return false;
		}
	}

}
