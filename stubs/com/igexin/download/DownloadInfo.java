// Small working replacement for the getui download library's download record: one download's state and its file.
package com.igexin.download;

import java.io.File;

public class DownloadInfo {
	public int id;
	public String url;
	public String title;
	public String filePath;
	/** 192 running, 193 paused, 200 done; any other status ended without success. */
	public int status;
	/** 1 when the user paused it. */
	public int control;
	public long currentBytes;
	/** -1 while unknown. */
	public long totalBytes = -1;
	public boolean notified;
	public boolean notificationCancelled;

	/** Re-reads the bytes written so far from the file. */
	public void refresh() {
		if (filePath != null) {
			currentBytes = new File(filePath).length();
		}
	}
}
