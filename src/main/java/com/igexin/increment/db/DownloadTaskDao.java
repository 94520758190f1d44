/*
 * Stores each download task as one row of the "task" table, keyed by the id the download manager
 * gave it, and deletes that row by the same id. The helper's owner must create the table with
 * CREATE_TABLE before any call here.
 */
package com.igexin.increment.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import com.igexin.increment.data.TaskInfo;

/**
 * The stored download tasks, keyed by download id.
 */
public class DownloadTaskDao {
	private static final String TABLE = "task";
	public static final String CREATE_TABLE = "CREATE TABLE task (id INTEGER PRIMARY KEY, url TEXT, title TEXT, notifyInfo TEXT)";

	private SQLiteOpenHelper helper;

	public DownloadTaskDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public void saveTask(int id, TaskInfo task) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("url", task.getUrl());
		values.put("title", task.getTitle());
		values.put("notifyInfo", task.getNotifyInfo());
		// SQLiteDatabase.insert returns -1 instead of throwing when the row can't be added, such
		// as for an id already stored, and that result is ignored here.
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteTask(int id) {
		helper.getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}
}
