/*
 * Thin wrapper over a SQLiteOpenHelper for qmcck.db at version 1. Its onCreate and onUpgrade do
 * nothing, so tables exist only through SQL passed to execSQL. open must run before any query or
 * execSQL because db stays null until then. closeConnection closes the database through the
 * helper.
 */
package cn.solrelin.game.qmcck.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * @Description: 数据库工具类，表由调用者创建
 */
public class DBHelper {

	private static final String DB_NAME = "qmcck.db";
	private static final int DB_VERSION = 1;

	private SQLiteOpenHelper openHelper;
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		openHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = openHelper.getWritableDatabase();
	}

	public boolean isTableExist(String table) {
		// The name is a bound parameter, so quotes in it need no escaping; any matching
		// sqlite_master row means the table exists.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name=?",
				new String[] { "table", table });
		boolean bExist = c.moveToFirst();
		c.close();
		return bExist;
	}

	public boolean isColumnExist(String table, String column) {
		// Limit "0" returns no rows, but the cursor still carries the column names, which is all
		// getColumnIndex needs. A missing table makes query throw instead.
		Cursor c = db.query(table, null, null, null, null, null, null, "0");
		boolean bExist = c.getColumnIndex(column) != -1;
		c.close();
		return bExist;
	}

	public Cursor findList(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public void closeConnection() {
		openHelper.close();
	}
}
