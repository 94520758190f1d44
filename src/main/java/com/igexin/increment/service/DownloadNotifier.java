/*
 * Turns download-list updates into system notifications. onDownloadsChanged drops an update that
 * arrives within five seconds of the last handled one unless some download has status 200.
 * Otherwise it refreshes each download, stamps its last progress in pendingTimes, and posts,
 * replaces or cancels its notification by status, keeping the latest one per id in
 * notificationMap. A Timer running ExpiryTask reads pendingTimes, timeoutMillis and findDownload
 * to finish downloads that stall.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.download.DownloadHelper;
import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadListener;
import com.igexin.download.DownloadNotifications;
import com.igexin.increment.data.Consts;
import com.igexin.increment.data.TaskInfo;
import com.igexin.increment.db.DownloadTaskDao;
import com.igexin.increment.util.NotificationUtil;
import com.igexin.increment.view.IncrementDialogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class DownloadNotifier implements DownloadListener {

	private Context context;

	/**
	 * Static, so all instances share it: download id to the last posted Notification, which is
	 * handed back to the progress and install builders.
	 */
	public static Map notificationMap = new HashMap();

	long timeoutMillis = 300000;
	private long lastNotifyTime = 0;
	// download id -> time its progress was last seen
	Map pendingTimes = new HashMap();
	/**
	 * Scratch list for ExpiryTask, so ids leave pendingTimes only after the task has finished
	 * iterating it.
	 */
	List expiredIds = new ArrayList();
	/**
	 * Null while no expiry polling runs; ExpiryTask cancels and nulls it once pendingTimes is
	 * empty.
	 */
	Timer timer = null;
	private Collection downloads = null;
	/**
	 * Remembers the last SD-card state, so the toast shows once per change to unavailable.
	 */
	private boolean sdCardAvailable = true;

	public DownloadNotifier(Context context) {
		this.context = context;
	}

	/**
	 * Marks the download notified so it is finished only once, removes it from DownloadHelper and
	 * cancels its notification; the caller posts the returned one.
	 */
	final Notification buildFinishedNotification(NotificationManager notificationManager, DownloadInfo download) {

		download.notified = true;
		Notification n = DownloadNotifications.createNotification(context, download.title);
		DownloadHelper.getInstance(context).removeDownload(download.id);
		notificationManager.cancel(DownloadNotifications.getNotificationId(download.id));
		return n;
	}

	/**
	 * Returns null once the download was notified, so repeated status 200 updates post nothing
	 * new.
	 */
	private Notification buildInstallNotification(DownloadInfo download, NotificationManager notificationManager, Notification n) {
		Notification notification = null;
		if (!download.notified) {
			download.notified = true;

			Intent intent = new Intent("com.igexin.increment");
			intent.putExtra("action", "install");
			intent.putExtra("filepath", download.filePath);
			intent.putExtra("downloadId", download.id);
			intent.putExtra("verifyCode", Consts.verifyCode);
			IncrementDialogView.updateProcessBarStatus(download.id, 100, download.filePath);
			notification = NotificationUtil.buildInstallNotification(context, download, intent, n);
		}
		return notification;
	}

	// Looks the id up in the downloads of the last update.
	DownloadInfo findDownload(int downloadId) {
		if (downloads != null) {
			for (DownloadInfo download : (Collection<DownloadInfo>) downloads) {
				if (download.id == downloadId)
					return download;
			}
		}

		return null;
	}

	@Override
	public void onDownloadsChanged(final Collection mDownloads) {
		if (mDownloads != null && mDownloads.size() == 0)
			return;

		boolean isAvailable = NotificationUtil.isSdCardAvailable();

		if (!isAvailable && !this.sdCardAvailable) {
			return;
		} else if (!isAvailable) {
			Toast.makeText(context, "当前SD卡不可用，请检查设置。", Toast.LENGTH_SHORT).show();
			this.sdCardAvailable = false;
		} else {
			this.sdCardAvailable = true;
		}

		this.downloads = mDownloads;

		// Within five seconds of the last update, only go on when a download has succeeded.
		if (System.currentTimeMillis() - lastNotifyTime < 5000) {
			System.out.println("mDownloads size = " + this.downloads.size());
			boolean containDownloadSuccess = false;

			Iterator iterator = this.downloads.iterator();
			while (iterator.hasNext()) {
				DownloadInfo ds = (DownloadInfo)iterator.next();

				if (ds.status == 200) {
					containDownloadSuccess = true;
					break;
				}
			}

			if (!containDownloadSuccess)
				return;
		}

		// Stamped only after the throttle has passed, so the five seconds count from the last
		// handled update.
		lastNotifyTime = System.currentTimeMillis();

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);

		for (DownloadInfo download : (Collection<DownloadInfo>) mDownloads) {
			download.refresh();
			if (download.status == 200) {
				this.pendingTimes.remove(Integer.valueOf(download.id));
			} else {
				// A new download gets a stamp and any nonzero currentBytes resets it, so only one
				// stuck at zero bytes ages: first seen at t, ExpiryTask finishes it after t +
				// 300000.
				if (pendingTimes.get(download.id) == null) {
					this.pendingTimes.put(download.id, System.currentTimeMillis());
				}

				if (download.currentBytes != 0) {
					this.pendingTimes.put(download.id, System.currentTimeMillis());
				}
			}
			// Only one timer at a time: its first run comes after 100 ms, then every 5000 ms.
			if (this.timer == null) {
				this.timer = new Timer();
				this.timer.schedule(new ExpiryTask(this, notificationManager), 100, 5000);
			}
			Notification n = null;
			Notification notification_old = (Notification) notificationMap.get(download.id);
			switch (download.status) {
				case 192:
					n = NotificationUtil.buildProgressNotification(context, notification_old, download);
					break;

				case 193:
					// Control 1 cancels the notification and drops its map entry; n stays null, so
					// nothing is re-posted.
					if (download.control == 1) {
						notificationManager.cancel(DownloadNotifications.getNotificationId(download.id));
						notificationMap.remove(download.id);
						download.notificationCancelled = true;
					}
					break;

				case 200:
					n = buildInstallNotification(download, notificationManager, notification_old);
					DownloadHelper.getInstance(context).removeDownload(download.id);
					new DownloadTaskDao(IncrementService.basicDataHelper).deleteTask(download.id);
					TaskInfo totalTaskInfo = (TaskInfo)(IncrementService.notificationInfoMap
							.get(download.id));
					if (totalTaskInfo != null) {
						if ((totalTaskInfo.getNotifyInfo() != null) && !totalTaskInfo.getNotifyInfo().equals("")) {
							IncrementService.notifyDownloadSuccess(totalTaskInfo.getNotifyInfo());
						}
					}
					break;

				// Any other status finishes the download once and stops its expiry tracking.
				default:
					if (!download.notified) {
						n = buildFinishedNotification(notificationManager, download);
						this.pendingTimes.remove(Integer.valueOf(download.id));
					}
					break;
			}

			if (n != null) {
				notificationMap.put(download.id, n);
				notificationManager.notify(NotificationUtil.getNotificationId(download.id), n);
			}
		}
	}
}
