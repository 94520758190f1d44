// Small working replacement for the getui download library's notifications: the notification of a download that ended without success, and notification ids.
package com.igexin.download;

import android.app.Notification;
import android.content.Context;

public class DownloadNotifications {
	// Keeps download notifications clear of the app's own notification ids.
	private static final int FIRST_ID = 10000;

	public static Notification createNotification(Context context, String title) {
		return new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_warning)
				.setContentTitle(title).setContentText("下载失败").setAutoCancel(true).build();
	}

	public static int getNotificationId(int id) {
		return FIRST_ID + id;
	}
}
