package com.syvitia.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Posts each cloud message that the app's IGGGcmBroadcastReceiver hands it (its text is the extra
 * "message") as a notification that opens the app.
 */
public class IGGGCMIntentService extends IntentService {
	private static final String TAG = "IGGGCMIntentService";
	/**
	 * Every message uses this id, so a new message replaces the previous notification instead of
	 * adding one.
	 */
	static final int NOTIFICATION_ID = 1;

	public IGGGCMIntentService(String senderId) {
		// The name only labels the service's worker thread.
		super("IGGGCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "message: " + intent.getExtras());
		notify(this, notificationTitle(this), notificationIcon(this), intent.getStringExtra("message"));
		// Releases the wake lock that the receiver took with startWakefulService; it must come
		// after notify, once the work is done.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The notification's title: the app's label unless the app overrides it.
	 */
	protected String notificationTitle(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The notification's icon: the app's icon unless the app overrides it.
	 */
	protected int notificationIcon(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * Posts the text as a notification that opens the app's launcher activity.
	 */
	static void notify(Context context, String title, int icon, String text) {
		// The launch intent of the app's own package, so a tap opens its launcher activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
				.build();
		// Request code 0 and flags 0 mean the same PendingIntent is reused for every message.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
