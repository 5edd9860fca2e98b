/*
 * Sends tracking events to AdXConnect using the main activity's application context, and keeps
 * three static flags for first purchase, retention and tutorial tracking. Each setter updates its
 * flag and persists it through UserDefaults under m_currentPlayerId, while each getter returns
 * only the in-memory flag.
 */
package com.soldelin.foeandroid.extensions;

import android.net.Uri;

import com.AdX.tag.AdXConnect;
import com.soldelin.foeandroid.foeandroid;

/**
 * Class to make AD-X tracker calls.
 */
public class AdXImpl {
	private static String m_currentPlayerId;
	private static int m_logLevel;
	private static boolean m_usedBefore = false;
	private static boolean firstBuy;
	private static boolean retentionTrackaed;
	private static boolean tutorialFinishedTracked;

	public static void ConnectEventInstance(String eventName, String productId, String price, String value) {
		AdXConnect.getAdXConnectEventInstance(foeandroid.getActivity().getApplicationContext(), eventName, productId, price, value);
	}
	
	/**
	 * Sends a "DeepLinkLaunch" event only when the launching intent carries a data URI with a
	 * non-empty ADXID query parameter, e.g. "...?ADXID=abc" sends "abc".
	 */
	public static void DeepLinkLaunch() {
		Uri uri = foeandroid.getActivity().getIntent().getData();
		if (uri != null) {
			String adxId = uri.getQueryParameter("ADXID");
			if (adxId != null && adxId.length() > 0) {
				AdXConnect.getAdXConnectEventInstance(foeandroid.getActivity().getApplicationContext(), "DeepLinkLaunch", adxId, "");
				
			}
		}
	}

	public static boolean isFirstBuy() {
		return firstBuy;
	}

	public static void setFirstBuy(boolean firstBuy) {
		AdXImpl.firstBuy = firstBuy;
		// UserDefaults stores this only when m_currentPlayerId is non-null and already added as a
		// user; otherwise only the static flag changes.
		UserDefaults.Shared().AddBoolValue(AdXImpl.m_currentPlayerId, UserDefaults.AD_X_FIRST_BOUGHT, firstBuy);
	}

	public static boolean isTutorialFinishedTracked() {
		return tutorialFinishedTracked;
	}

	public static void setTutorialFinishedTracked(boolean tutorialFinishedTracked) {
		AdXImpl.tutorialFinishedTracked = tutorialFinishedTracked;
		UserDefaults.Shared().AddBoolValue(AdXImpl.m_currentPlayerId, UserDefaults.AD_X_TRACKED_TUTORIAL, tutorialFinishedTracked);
	}

	public static boolean isRetentionTrackaed() {
		return retentionTrackaed;
	}

	public static void setRetentionTrackaed(boolean retentionTrackaed) {
		AdXImpl.retentionTrackaed = retentionTrackaed;
		UserDefaults.Shared().AddBoolValue(AdXImpl.m_currentPlayerId, UserDefaults.AD_X_TRACKED_RETENTION, retentionTrackaed);
	}

}
