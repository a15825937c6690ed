// Stand-in for the cn.o.app framework's JsonUtil (not served by any registry).
package cn.o.app.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reflective conversion between objects and JSON: the keys are the public instance fields' names,
 * list element types come from the field's generic type or from the generic superclass.
 */
public class JsonUtil {

	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] DATE_FORMATS = { DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };
	private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	@SuppressWarnings("unchecked")
	public static <T> T convert(String json, Class<T> cls) throws Exception {
		return json == null ? null : (T) parse(json, cls);
	}

	public static String convert(Object obj) throws Exception {
		return String.valueOf(toJson(obj, null));
	}

	/** Fills an existing list (appending) or object from JSON text. */
	@SuppressWarnings("unchecked")
	public static void convert(String json, Object target) throws Exception {
		Object value = new JSONTokener(json).nextValue();
		if (target instanceof Collection) {
			JSONArray array = (JSONArray) value;
			Type element = elementType(target.getClass());
			for (int i = 0; i < array.length(); i++) {
				((Collection<Object>) target).add(fromJson(array.opt(i), element, null));
			}
		} else {
			fill((JSONObject) value, target);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T convertFromObject(JSONObject obj, Class<T> cls) throws Exception {
		return (T) fromJson(obj, cls, null);
	}

	public static JSONObject convertToObject(Object obj) throws Exception {
		return (JSONObject) toJson(obj, null);
	}

	public static JSONArray convertToArray(Object obj) throws Exception {
		return (JSONArray) toJson(obj, null);
	}

	/** JSON text into an object of the given (possibly generic) type. */
	public static Object parse(String json, Type type) throws Exception {
		if (rawClass(type) == String.class) {
			return json;
		}
		return fromJson(new JSONTokener(json).nextValue(), type, null);
	}

	/** Sets the target's public fields from the keys of the same name. */
	public static void fill(JSONObject json, Object target) throws Exception {
		for (Field field : target.getClass().getFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(field.getName())) {
				continue;
			}
			Object value = fromJson(json.opt(field.getName()), field.getGenericType(), format(field));
			if (value != null || !field.getType().isPrimitive()) {
				field.set(target, value);
			}
		}
	}

	/** An object as a JSON value (JSONObject, JSONArray, String, Number, Boolean or null). */
	public static Object toJson(Object obj, String dateFormat) throws Exception {
		if (obj == null || obj == JSONObject.NULL) {
			return null;
		}
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean || obj instanceof JSONObject
				|| obj instanceof JSONArray) {
			return obj;
		}
		if (obj instanceof Character || obj instanceof Enum) {
			return obj.toString();
		}
		if (obj instanceof Date) {
			return new SimpleDateFormat(dateFormat != null ? dateFormat : DATE_FORMAT, Locale.US).format((Date) obj);
		}
		if (obj instanceof Collection || obj.getClass().isArray()) {
			JSONArray array = new JSONArray();
			if (obj instanceof Collection) {
				for (Object item : (Collection<?>) obj) {
					array.put(orNull(toJson(item, dateFormat)));
				}
			} else {
				for (int i = 0; i < Array.getLength(obj); i++) {
					array.put(orNull(toJson(Array.get(obj, i), dateFormat)));
				}
			}
			return array;
		}
		JSONObject json = new JSONObject();
		if (obj instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				json.put(String.valueOf(entry.getKey()), toJson(entry.getValue(), dateFormat));
			}
			return json;
		}
		for (Field field : obj.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value = toJson(field.get(obj), format(field));
			if (value != null) {
				json.put(field.getName(), value);
			}
		}
		return json;
	}

	private static Object orNull(Object value) {
		return value == null ? JSONObject.NULL : value;
	}

	static String format(Field field) {
		JSONField annotation = field.getAnnotation(JSONField.class);
		return annotation == null ? null : annotation.format();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object fromJson(Object json, Type type, String dateFormat) throws Exception {
		Class<?> cls = rawClass(type);
		if (json == null || json == JSONObject.NULL) {
			return null;
		}
		if (cls == Object.class || cls.isInstance(json)) {
			return json;
		}
		if (cls == String.class) {
			return json.toString();
		}
		if (cls == JSONObject.class || cls == JSONArray.class) {
			return new JSONTokener(json.toString()).nextValue();
		}
		if (cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Boolean.class) {
			return toPrimitive(json, cls);
		}
		if (Date.class.isAssignableFrom(cls)) {
			Date date = parseDate(json, dateFormat);
			if (date == null) {
				return null;
			}
			Date result = (Date) newInstance(cls);
			result.setTime(date.getTime());
			return result;
		}
		if (cls.isEnum()) {
			return Enum.valueOf((Class) cls, json.toString());
		}
		if (json instanceof String) {
			String text = ((String) json).trim();
			if (text.isEmpty()) {
				return null;
			}
			json = new JSONTokener(text).nextValue();
		}
		if (cls.isArray()) {
			JSONArray array = (JSONArray) json;
			Object result = Array.newInstance(cls.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, fromJson(array.opt(i), cls.getComponentType(), dateFormat));
			}
			return result;
		}
		if (Collection.class.isAssignableFrom(cls)) {
			JSONArray array = (JSONArray) json;
			Collection<Object> result = cls.isInterface() || Modifier.isAbstract(cls.getModifiers())
					? new ArrayList<Object>() : (Collection<Object>) newInstance(cls);
			Type element = elementType(type);
			for (int i = 0; i < array.length(); i++) {
				result.add(fromJson(array.opt(i), element, dateFormat));
			}
			return result;
		}
		JSONObject object = (JSONObject) json;
		if (Map.class.isAssignableFrom(cls)) {
			Map<String, Object> result = cls.isInterface() ? new HashMap<String, Object>()
					: (Map<String, Object>) newInstance(cls);
			Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1]
					: Object.class;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, fromJson(object.opt(key), valueType, dateFormat));
			}
			return result;
		}
		Object result = newInstance(cls);
		fill(object, result);
		return result;
	}

	private static Object toPrimitive(Object json, Class<?> cls) {
		if (cls == boolean.class || cls == Boolean.class) {
			if (json instanceof Boolean) {
				return json;
			}
			if (json instanceof Number) {
				return ((Number) json).doubleValue() != 0;
			}
			String text = json.toString().trim();
			return text.equalsIgnoreCase("true") || text.equals("1");
		}
		Number number;
		if (json instanceof Number) {
			number = (Number) json;
		} else if (json instanceof Boolean) {
			number = ((Boolean) json) ? 1 : 0;
		} else {
			String text = json.toString().trim();
			if (text.isEmpty()) {
				return null;
			}
			number = Double.valueOf(text);
			if (text.matches("-?\\d+")) {
				number = Long.valueOf(text);
			}
		}
		if (cls == int.class || cls == Integer.class) {
			return number.intValue();
		}
		if (cls == long.class || cls == Long.class) {
			return number.longValue();
		}
		if (cls == double.class || cls == Double.class) {
			return number.doubleValue();
		}
		if (cls == float.class || cls == Float.class) {
			return number.floatValue();
		}
		if (cls == short.class || cls == Short.class) {
			return number.shortValue();
		}
		if (cls == byte.class || cls == Byte.class) {
			return number.byteValue();
		}
		return number;
	}

	/** Reads the date forms the server may send: the field's format, common texts, /Date(ms)/, epoch ms. */
	static Date parseDate(Object json, String dateFormat) {
		if (json instanceof Number) {
			return new Date(((Number) json).longValue());
		}
		String text = json.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		Matcher ms = MS_DATE.matcher(text);
		if (ms.matches()) {
			return new Date(Long.parseLong(ms.group(1)));
		}
		if (text.matches("-?\\d{9,}")) {
			return new Date(Long.parseLong(text));
		}
		ArrayList<String> formats = new ArrayList<String>();
		if (dateFormat != null) {
			formats.add(dateFormat);
		}
		for (String format : DATE_FORMATS) {
			formats.add(format);
		}
		for (String format : formats) {
			Date date = new SimpleDateFormat(format, Locale.US).parse(text, new ParsePosition(0));
			if (date != null) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + text);
	}

	private static Object newInstance(Class<?> cls) throws Exception {
		Constructor<?> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof WildcardType) {
			return rawClass(((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof TypeVariable) {
			return rawClass(((TypeVariable<?>) type).getBounds()[0]);
		}
		return Object.class;
	}

	/** The element type of a collection type: its type argument, or that of a generic superclass. */
	static Type elementType(Type type) {
		if (type instanceof ParameterizedType) {
			return ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		for (Class<?> cls = rawClass(type); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			Type superType = cls.getGenericSuperclass();
			if (superType instanceof ParameterizedType
					&& Collection.class.isAssignableFrom(rawClass(superType))) {
				Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
				if (!(arg instanceof TypeVariable)) {
					return arg;
				}
			}
		}
		return Object.class;
	}
}
