/*
 * Base class for the SQLite helper; subclasses supply query, which turns rows into objects.
 * generateSql builds a table from a class's public fields. The cache methods store text in the
 * CacheCommon table under a name and a key: queryCache reads it back through query, and
 * saveOrUpdate writes it, updating first and inserting only when nothing matched.
 */
package com.soltazo.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

/**
 * Base of the app's database helper: tables made from classes (one column per public field, plus
 * an "id" INTEGER PRIMARY KEY AUTOINCREMENT), and a cache of texts kept under a name and a key
 * (the CacheCommon table).
 */
public abstract class CommonDBUtility extends SQLiteOpenHelper {

	public CommonDBUtility(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/** The rows of the class's table (named by its simple name) as objects. */
	public abstract <T> ArrayList<T> query(Class<T> clazz, String[] columns, String selection, String[] selectionArgs,
			String orderBy);

	/** All rows of the class's table. */
	public <T> ArrayList<T> query(Class<T> clazz) {
		// Null columns, selection and order mean every column and every row, in the database's own
		// order.
		return query(clazz, null, null, null, null);
	}

	/**
	 * The CREATE TABLE statement of a class: table named by its simple name, an "id" key, and a
	 * column per public instance field (INTEGER for whole numbers and booleans, REAL for
	 * fractions, TEXT otherwise).
	 */
	public String generateSql(Class<?> clazz) {
		// For a class Foo with public int age, public String name and a static field, the result
		// is "CREATE TABLE Foo (id INTEGER PRIMARY KEY AUTOINCREMENT, age INTEGER, name TEXT)".
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(clazz.getSimpleName())
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : clazz.getFields()) {
			// Static fields are skipped, and so is a field named id, because the id column is
			// always written first.
			if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("id")) {
				continue;
			}
			Class<?> type = field.getType();
			String column;
			if (type == int.class || type == long.class || type == short.class || type == byte.class
					|| type == boolean.class || type == Integer.class || type == Long.class || type == Boolean.class) {
				// Booleans are stored as INTEGER, which Cursor2Object reads back as true for any
				// nonzero value.
				column = "INTEGER";
			} else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
				column = "REAL";
			} else {
				column = "TEXT";
			}
			sql.append(", ").append(field.getName()).append(' ').append(column);
		}
		return sql.append(')').toString();
	}

	/** The cache rows kept under the name without a key (0 or 1 rows). */
	public ArrayList<CacheCommon> queryCache(String name) {
		return queryCache(name, null);
	}

	/** The cache rows kept under the name and the key (its text form), 0 or 1 rows. */
	public ArrayList<CacheCommon> queryCache(String name, Object key) {
		// A null key is matched as "", so rows saved without a key are found with a plain equality
		// test rather than IS NULL.
		return query(CacheCommon.class, null, "name=? AND cacheKey=?", new String[] { name, keyText(key) }, null);
	}

	/** Keeps the data's text under the name without a key, replacing what was there. */
	public void saveOrUpdate(String name, Object data) {
		saveOrUpdate(name, data, null);
	}

	/**
	 * Keeps the data's text under the name and the key, replacing what was there. Lists are kept as
	 * JSON array text, anything else as its toString().
	 */
	public synchronized void saveOrUpdate(String name, Object data, Object key) {
		// Null data is stored as the text "null", which CommonUtility.isNull treats as empty when
		// it is read back.
		String text = data instanceof Collection ? new JSONArray((Collection<?>) data).toString() : String.valueOf(data);
		String cacheKey = keyText(key);
		ContentValues values = new ContentValues();
		values.put("data", text);
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { name, cacheKey };
		// An update that changes no rows means the name and key are new, so a row is inserted
		// instead. The method is synchronized so that two threads using the same helper cannot
		// both see zero and insert twice.
		if (db.update(CacheCommon.class.getSimpleName(), values, "name=? AND cacheKey=?", args) == 0) {
			values.put("name", name);
			values.put("cacheKey", cacheKey);
			db.insert(CacheCommon.class.getSimpleName(), null, values);
		}
	}

	/**
	 * Updates the rows of a table.
	 *
	 * @param where such as "id=?", without "where"
	 * @return the number of rows changed
	 */
	public int updata(String table, ContentValues values, String where, String[] whereArgs) {
		return getWritableDatabase().update(table, values, where, whereArgs);
	}

	/**
	 * Deletes rows of the class's table; a null where deletes them all.
	 *
	 * @param where such as "id=?", without "where"
	 */
	public void delete(Class<?> clazz, String where, String[] whereArgs) {
		getWritableDatabase().delete(clazz.getSimpleName(), where, whereArgs);
	}

	private static String keyText(Object key) {
		return key == null ? "" : String.valueOf(key);
	}
}
