/*
 * Timer task behind DownloadNotifier's expiry check, run every five seconds on the Timer thread.
 * When pendingTimes is empty it stops and clears the owner's timer. Otherwise it collects ids
 * stamped more than timeoutMillis ago, removes them from pendingTimes, and posts a finished
 * notification for each one that findDownload still finds.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;

import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadNotifications;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

final class ExpiryTask extends TimerTask {

	final DownloadNotifier owner;
	final NotificationManager notificationManager;

	ExpiryTask(DownloadNotifier downloadNotifier, NotificationManager nm) {
		this.owner = downloadNotifier;
		this.notificationManager = nm;
	}

	@Override
	public void run() {
		if (this.owner.pendingTimes.size() == 0) {
			this.owner.timer.cancel();
			this.owner.timer = null;
			return;
		}

		for (Map.Entry entry : (Set<Map.Entry>) this.owner.pendingTimes.entrySet()) {
			int id = (Integer)entry.getKey();
			long timeStamp = (Long)entry.getValue();
			if (System.currentTimeMillis() - timeStamp > owner.timeoutMillis) {
				owner.expiredIds.add(id);
			}
		}

		if (owner.expiredIds.size() > 0) {
			for (Object id : owner.expiredIds) {
				owner.pendingTimes.remove(id);
				DownloadInfo ds = owner.findDownload((Integer)id);
				if (ds != null) {
					Notification n = owner.buildFinishedNotification(this.notificationManager, ds);
					this.notificationManager.notify(DownloadNotifications.getNotificationId((Integer)id), n);
				}
			}
			// Cleared so the next run starts with no leftover ids.
			owner.expiredIds.clear();
		}
	}
}
