/*
 * Turns JSON text into model objects by reflection, matching each JSON key to a field of exactly
 * the same name. parseObject creates the object and walks its fields, while readValue picks how to
 * read each value from the field's type and calls back into parseObject for nested objects.
 */
package cn.torsalio.face.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JSONHelper
{
	public static <T> T parseObject(String json, Class<T> clazz) throws Exception
	{
		return parseObject(new JSONObject(json), clazz);
	}

	/**
	 * Makes a T and fills each declared field whose name is a key. A String field takes the
	 * value's text (an array or object gives its JSON text), a field of another model class is
	 * parsed the same way; missing keys leave the field as it is.
	 */
	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws Exception
	{
		// Needs a no-argument constructor, which the model classes get implicitly; otherwise
		// newInstance throws.
		T object = clazz.getDeclaredConstructor().newInstance();
		// Visits only the fields that clazz itself declares, not inherited ones.
		for (Field field : clazz.getDeclaredFields())
		{
			String key = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || !json.has(key))
			{
				continue;
			}
			// The model fields are private, so access has to be opened before set can write them.
			field.setAccessible(true);
			field.set(object, readValue(json, key, field.getType()));
		}
		return object;
	}

	private static Object readValue(JSONObject json, String key, Class<?> type) throws Exception
	{
		if (type == String.class)
		{
			return json.isNull(key) ? null : json.get(key).toString();
		}
		if (type == int.class || type == Integer.class)
		{
			return json.getInt(key);
		}
		if (type == long.class || type == Long.class)
		{
			return json.getLong(key);
		}
		if (type == double.class || type == Double.class)
		{
			return json.getDouble(key);
		}
		if (type == boolean.class || type == Boolean.class)
		{
			return json.getBoolean(key);
		}
		// Any other field type is read as a nested object; a JSON null gives null instead of a
		// nested read.
		if (json.isNull(key))
		{
			return null;
		}
		return parseObject(json.getJSONObject(key), type);
	}
}
