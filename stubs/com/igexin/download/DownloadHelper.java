// Small working replacement for the getui download library's helper: downloads each URL to a file on a background thread and hands the list of downloads to its listeners on the main thread at each change.
package com.igexin.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadHelper {
	private static final String TAG = "DownloadHelper";
	// HTTP data error: the connection or the file failed.
	private static final int STATUS_ERROR = 495;
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static DownloadHelper instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	private final List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();

	private DownloadHelper(Context context) {
		this.context = context;
	}

	/** One helper per application. */
	public static synchronized DownloadHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadHelper(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerListener(DownloadListener listener) {
		listeners.add(listener);
	}

	/** Starts downloading the URL to a file and returns the download's id. */
	public synchronized int startDownload(String url, String title) {
		final DownloadInfo download = new DownloadInfo();
		download.id = nextId.getAndIncrement();
		download.url = url;
		download.title = title;
		download.status = 192;
		download.filePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "download_" + download.id + ".apk").getPath();
		downloads.add(download);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(download);
			}
		}).start();
		return download.id;
	}

	public synchronized void removeDownload(int id) {
		for (int i = downloads.size() - 1; i >= 0; i--) {
			if (downloads.get(i).id == id) {
				downloads.remove(i);
			}
		}
	}

	private void download(DownloadInfo download) {
		long total = -1;
		long done = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(download.url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "download " + download.id + " failed: HTTP " + connection.getResponseCode());
				changed(download, connection.getResponseCode(), 0, total);
				return;
			}
			total = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(download.filePath);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					done += n;
					changed(download, 192, done, total);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "download " + download.id + " failed", e);
			changed(download, STATUS_ERROR, done, total);
			return;
		}
		Log.i(TAG, "download " + download.id + " done: " + download.filePath + " (" + done + " bytes)");
		changed(download, 200, done, done);
	}

	/** On the main thread: sets the download's state, then hands the current list to each listener. */
	private void changed(final DownloadInfo download, final int status, final long currentBytes, final long totalBytes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				download.status = status;
				download.currentBytes = currentBytes;
				download.totalBytes = totalBytes;
				List<DownloadListener> listeners;
				List<DownloadInfo> downloads;
				synchronized (DownloadHelper.this) {
					listeners = new ArrayList<DownloadListener>(DownloadHelper.this.listeners);
					downloads = new ArrayList<DownloadInfo>(DownloadHelper.this.downloads);
				}
				for (DownloadListener listener : listeners) {
					listener.onDownloadsChanged(downloads);
				}
			}
		});
	}
}
