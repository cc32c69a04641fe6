/*
 * Wraps one SQLite file holding two tables. names[i] pairs with tables[i], and callers pass that
 * same index along with each table name. Call open before any query, because db is only assigned
 * there. onCreate builds each table from the same arrays, with an autoincrement id and a text
 * column for every other name.
 */
package com.obrevel.whmapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: table "server" (saved servers, password encrypted) and table "alert"
 * (the alert notifications of a server). tables[i] holds the columns of table i in order.
 */
public class DataBase {

	public static String[][] tables = {
			{ "id", "name", "server_domain", "port", "username", "password", "version" },
			{ "id", "serverid", "alert", "threshold", "interval" } };
	private static final String[] names = { "server", "alert" };

	private final DBHelper helper;
	private SQLiteDatabase db;

	public DataBase(Context context) {
		helper = new DBHelper(context);
	}

	public DataBase open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Empties both tables and keeps their structure.
	 */
	public void clean() {
		for (String table : names)
			db.delete(table, null, null);
	}

	public Cursor fetchAll(String table, int index) {
		return fetch(table, index, null);
	}

	public Cursor fetch(String table, int index, String where) {
		// Asking for tables[index] means cursor column i is tables[index][i]. The cursor is moved
		// to its first row; on an empty result moveToFirst simply returns false.
		Cursor c = db.query(table, tables[index], where, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public long insert(String table, int index, String[] values) {
		ContentValues cv = new ContentValues();
		// Values fill columns from index 1 onward, skipping id. For example, three values for
		// alert fill serverid, alert and threshold, leaving interval null. SQLite's insert returns
		// the new row id, or -1 on error.
		for (int i = 0; i < values.length; i++)
			cv.put(tables[index][i + 1], values[i]);
		return db.insert(table, null, cv);
	}

	public int update(String table, int index, String where, ContentValues cv) {
		return db.update(table, cv, where, null);
	}

	public int delete(String table, int index, String where) {
		return db.delete(table, where, null);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1 of whmapp.db, so onCreate runs only when the file does not exist yet.
			super(context, "whmapp.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (int i = 0; i < names.length; i++) {
				StringBuilder sql = new StringBuilder("create table " + names[i] + " (id integer primary key autoincrement");
				for (int j = 1; j < tables[i].length; j++)
					sql.append(", ").append(tables[i][j]).append(" text");
				db.execSQL(sql.append(")").toString());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
