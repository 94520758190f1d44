package com.igexin.increment.view;

import java.util.HashMap;
import java.util.Map;

/**
 * The download dialog's state: each download's progress and file, kept by download id.
 */
public class IncrementDialogView {
	private static Map progressMap = new HashMap();
	private static Map filePathMap = new HashMap();

	/**
	 * A later call for the same id overwrites both its progress and its file path.
	 */
	public static void updateProcessBarStatus(int id, int progress, String filePath) {
		progressMap.put(id, progress);
		filePathMap.put(id, filePath);
	}
}
