/*
 * Manages the SQLite database "skin.db" at version 7, with one table per listed mapped class,
 * named by the class's simple name. A shared instance is created on first use and opens the
 * writable database in its constructor. query maps rows to objects through Cursor2Object, while
 * delete and getCount build raw SQL from a table name plus a caller-supplied clause. Both creation
 * and upgrade drop and rebuild every table, so any version change erases stored rows.
 */
package com.mivatec.skin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.CommonDBUtility;
import com.soltazo.common.utils.Cursor2Object;
import com.mivatec.skin.vo.Keyword;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;
import java.util.Locale;

public class DBUtil extends CommonDBUtility {

	/**
	 * Set on the first getInstance call. Contexts passed on later calls are ignored.
	 */
	private static DBUtil dbUtil;

	public static DBUtil getInstance(Context context) {
		if (dbUtil == null) {
			dbUtil = new DBUtil(context);
		}

		return dbUtil;
	}

	/**
	 * The four-argument constructor does not assign this, so it stays null until onCreate runs.
	 */
	private SQLiteDatabase db;
	private final static Class<?>[] tables = {
			Keyword.class,CacheCommon.class,TipMessageVo.class
	};

	private static final String DATABASE_NAME = "skin.db";
	/**
	 * Raising this makes onUpgrade drop and rebuild all tables.
	 */
	private static final int DATABASE_VERSION = 7;

	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// getWritableDatabase may call onCreate or onUpgrade before it returns, and createTables
		// needs db then. That is why onCreate assigns db itself.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		createTables();
	}

	public void createTables() {
		try {
			for (Class<?> table : tables) {
				db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName());
				db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName().toLowerCase(Locale.getDefault()));
				try {
					// The inner catch keeps one table's failed SQL from stopping creation of the
					// rest.
					db.execSQL(generateSql(table));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores both version numbers and rebuilds everything, dropping all cached rows.
		onCreate(db);
	}

	/**
	 * query db
	 * 
	 * @param clazz
	 *            the mapped class, its simple name is the table name
	 * @param colums
	 * @param selection
	 *            ex: "uid=?"
	 * @param selectionArgs
	 *            the arg of where
	 * @param orderBy
	 * @return the mapped rows, empty on error
	 */
	@Override
	public <T> ArrayList<T> query(Class<T> clazz, String[] colums, String selection, String[] selectionArgs, String orderBy) {
		Cursor cursor = null;
		ArrayList<T> lst = new ArrayList<T>();
		try {
			// groupBy and having are always null.
			cursor = db.query(clazz.getSimpleName(), colums, selection, selectionArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				// Any exception stops the loop, and the rows mapped so far are returned.
				lst.add(Cursor2Object.parseDataSource(clazz, cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	/**
	 * delete data from the table
	 * 
	 * @param tableName
	 * @param selection
	 *            ex: "where uid=?"
	 * @param selectionArgs
	 *            the arg of where
	 */
	public void delete(String tableName, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("delete from ");
			sb.append(tableName);
			if (selection != null) {
				sb.append(" ").append(selection);
			}
			if (selectionArgs == null) {
				db.execSQL(sb.toString());
			} else {
				db.execSQL(sb.toString(), selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * count the record from mapping table
	 * 
	 * @param tableName
	 * @param selection
	 *            ex: "where uid=?"
	 * @param selectionArgs
	 *            the arg of where
	 * @return the number of matching rows, 0 on error
	 */
	public int getCount(String tableName, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		int count = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select count(*) from ");
			sb.append(tableName);
			if (selection != null) {
				sb.append(" ").append(selection);
			}
			cursor = db.rawQuery(sb.toString(), selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * Synchronized on the shared instance. SQLiteDatabase.insert returns the new row id, or -1 on
	 * failure.
	 */
	public synchronized long insert(String table,ContentValues values) {
		long insertId = db.insert(table, null, values);
		return insertId;
	}

	void closeCursor(Cursor cursor) {
		if (!CommonUtility.isNull(cursor) && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * close db
	 */
	public void release() {
		if (!CommonUtility.isNull(db) && db.isOpen()) {
			db.close();
		}
	}
}
