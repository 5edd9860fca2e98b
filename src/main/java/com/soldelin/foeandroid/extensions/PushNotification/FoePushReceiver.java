package com.soldelin.foeandroid.extensions.PushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.soldelin.foeandroid.R;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.PushBroadcastReceiver;

/**
 * The push notification handler
 */
public class FoePushReceiver extends PushBroadcastReceiver {

	private static final String DEFAULT_NOTIFICATION_HEADLINE = "unknown";
	private static final String KEY_TEXT = "alert";
	private static final String KEY_COLLAPSE = "collapse_key";

	/**
	 * Posts a status bar notification only while the game is not in the foreground; otherwise the
	 * message is dropped.
	 */
	@Override
	protected void handleMessage(Context context, Intent intent) {
		// send notification only when game catches not the focus
		if(!foeandroid.getAppIsInForeground()){
			
			// notification text 
			String text = intent.getStringExtra(KEY_TEXT);
			// Used as the notification id below; a message without a collapse key replaces none.
			String id = intent.getStringExtra(KEY_COLLAPSE);
			
			// Application name
			final PackageManager pm = context.getPackageManager();
			ApplicationInfo ai;
			String headline;
			
			try {
			    ai = pm.getApplicationInfo( context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
			    ai = null;
			}
			
			// Falls back to "unknown" when the package's own info cannot be read.
			headline = (String)(ai != null ? pm.getApplicationLabel(ai) : DEFAULT_NOTIFICATION_HEADLINE );

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Intent to open the game when Statusbar is cicked
			Intent goGameIntent = new Intent(intent);
			// The copied intent keeps the push extras and is redirected to the game activity.
			goGameIntent.setClassName(context, "com.soldelin.foeandroid.foeandroid");
			goGameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 for every notification, so all of them share one PendingIntent slot,
			// which takes the latest message's extras and stays valid for the earlier ones.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, goGameIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
					        .setSmallIcon(R.drawable.icon)
					        .setContentTitle(headline)
					        .setContentText(text)
					        .setVibrate(new long[] {1000, 1000, 1000})
					        .setContentIntent(pendingIntent)
					        .setAutoCancel(true);
			// Sound is set on the built Notification rather than on the builder.
			Notification notification = mBuilder.getNotification();
			// Plays the device's default notification sound.
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// Overwrite notifications based on the collapse key
			mNotificationManager.notify(id != null ? id.hashCode() : (int) System.currentTimeMillis(), notification);
		}
	}
}
