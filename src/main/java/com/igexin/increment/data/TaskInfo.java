package com.igexin.increment.data;

/**
 * A download task: its URL, its title, and the text shown when its download succeeds.
 */
public class TaskInfo {
	private String url;
	private String title;
	private String notifyInfo;

	/**
	 * Values are stored as given; any may be null when the start intent lacks that extra.
	 */
	public TaskInfo(String url, String title, String notifyInfo) {
		this.url = url;
		this.title = title;
		this.notifyInfo = notifyInfo;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getNotifyInfo() {
		return notifyInfo;
	}
}
