/*
 * Starts a download for the url in each start intent. The task is kept under the download id in
 * two places: a row of increment.db and the notificationInfoMap entry. onCreate must run first,
 * since it creates the database helper, registers DownloadNotifier with DownloadHelper and
 * registers the receiver that opens the package installer for the finished file. The static fields
 * let code outside the service reach the database, the task map and the application context.
 */
package com.igexin.increment.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.igexin.download.DownloadHelper;
import com.igexin.increment.data.Consts;
import com.igexin.increment.data.TaskInfo;
import com.igexin.increment.db.DownloadTaskDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the task that each start intent carries (extras url, title, notifyInfo); DownloadNotifier
 * turns the downloads' changes into notifications, and tapping the install notification opens the
 * package installer.
 */
public class IncrementService extends Service {

	/**
	 * Set only in onCreate, so it is null until the service has been created.
	 */
	public static SQLiteOpenHelper basicDataHelper;

	// download id -> the TaskInfo it was started for
	public static Map notificationInfoMap = new HashMap();

	private static Context context;

	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on an "install" action whose verifyCode equals this process's
			// Consts.verifyCode, so a broadcast carrying any other code opens nothing.
			if ("install".equals(intent.getStringExtra("action"))
					&& Consts.verifyCode.equals(intent.getStringExtra("verifyCode"))) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("filepath"))),
						"application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Version 1 with an empty onUpgrade: the table is made only when the database file is
		// first created.
		basicDataHelper = new SQLiteOpenHelper(this, "increment.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(DownloadTaskDao.CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		DownloadHelper.getInstance(this).registerListener(new DownloadNotifier(this));
		registerReceiver(installReceiver, new IntentFilter("com.igexin.increment"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TaskInfo task = new TaskInfo(intent.getStringExtra("url"), intent.getStringExtra("title"),
				intent.getStringExtra("notifyInfo"));
		// The id returned here is the key for both the stored row and the map entry.
		int id = DownloadHelper.getInstance(this).startDownload(task.getUrl(), task.getTitle());
		new DownloadTaskDao(basicDataHelper).saveTask(id, task);
		notificationInfoMap.put(id, task);
		// With START_NOT_STICKY the system doesn't restart the killed service with a null intent,
		// which onStartCommand can't take because it reads the intent's extras directly.
		return START_NOT_STICKY;
	}

	/**
	 * Uses the application context saved in onCreate, which is null before the service is first
	 * created.
	 */
	public static void notifyDownloadSuccess(String notifyInfo) {
		Toast.makeText(context, notifyInfo, Toast.LENGTH_LONG).show();
	}
}
