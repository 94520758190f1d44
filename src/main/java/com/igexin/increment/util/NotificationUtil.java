package com.igexin.increment.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadNotifications;

public class NotificationUtil {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The download's progress; reuses the notification last posted for it when there is one.
	 */
	public static Notification buildProgressNotification(Context context, Notification old, DownloadInfo download) {
		// Percent done, e.g. 2500 of 10000 bytes gives 25; an unknown size (totalBytes 0 or less)
		// shows 0 with an indeterminate bar.
		int progress = download.totalBytes > 0 ? (int) (download.currentBytes * 100 / download.totalBytes) : 0;
		// recoverBuilder keeps the earlier title, icon and ongoing flag, so an update only changes
		// progress and text.
		Notification.Builder builder = old != null ? Notification.Builder.recoverBuilder(context, old)
				: new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(download.title).setOngoing(true);
		return builder.setProgress(100, progress, download.totalBytes <= 0).setContentText(progress + "%").build();
	}

	/**
	 * The download finished: tapping the notification broadcasts the intent.
	 */
	public static Notification buildInstallNotification(Context context, DownloadInfo download, Intent intent, Notification n) {
		Notification.Builder builder = n != null ? Notification.Builder.recoverBuilder(context, n)
				: new Notification.Builder(context).setContentTitle(download.title);
		// The request code is the download id, so each download has its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one for the same id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, download.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// setProgress(0, 0, false) removes the bar left over from a recovered progress
		// notification.
		return builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false).setOngoing(false)
				.setContentText("下载完成，点击安装").setContentIntent(pendingIntent).setAutoCancel(true).build();
	}

	/** The same id as DownloadNotifications gives, since DownloadNotifier posts with one and cancels with the other. */
	public static int getNotificationId(int id) {
		return DownloadNotifications.getNotificationId(id);
	}
}
