/*
 * Fills an object from the current row of a cursor by matching each public instance field's name
 * to a column. The field's declared type decides which cursor getter reads the value. The cursor
 * must already be moved to a row before the call.
 */
package com.soltazo.common.utils;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps cursor rows to objects: each column goes to the public field of the same name.
 */
public class Cursor2Object {

	/** A new T filled from the cursor's current row; columns without a field are skipped. */
	public static <T> T parseDataSource(Class<T> clazz, Cursor cursor) throws Exception {
		// Needs a constructor without arguments; without one, or if it throws, the exception goes
		// to the caller.
		T object = clazz.getDeclaredConstructor().newInstance();
		for (Field field : clazz.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			int index = cursor.getColumnIndex(field.getName());
			// A missing column or an SQL NULL leaves the field at its default, such as 0, false or
			// null.
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class) {
				field.set(object, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(object, cursor.getLong(index));
			} else if (type == short.class || type == Short.class) {
				field.set(object, cursor.getShort(index));
			} else if (type == float.class || type == Float.class) {
				field.set(object, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(object, cursor.getDouble(index));
			} else if (type == boolean.class || type == Boolean.class) {
				// Any nonzero integer is read as true.
				field.set(object, cursor.getInt(index) != 0);
			} else if (type == String.class) {
				// Fields of other types, such as byte or Date, are left unset.
				field.set(object, cursor.getString(index));
			}
		}
		return object;
	}
}
