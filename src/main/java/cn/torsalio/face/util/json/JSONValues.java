/*
 * Builds a JSON object from any map and writes it as text. The constructor converts the keys to
 * strings and wraps nested maps, collections and arrays once, ahead of time. write then walks the
 * entries in their stored order, handing each value to writeValue, which chooses between raw text,
 * a quoted string or a nested write. With indentFactor 0 the output is compact; with a positive
 * factor each entry goes on its own line, indented by that many more spaces per level.
 */
package cn.torsalio.face.util.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON object beside JSONArray2: keeps a map's entries in order and writes them as JSON text.
 */
public class JSONValues {
	private final Map<String, Object> map = new LinkedHashMap<>();

	/**
	 * A null map gives an empty object. String.valueOf turns a null key into "null", and keys that
	 * become equal text keep only the value of the later entry, in the order copyFrom iterates.
	 */
	public JSONValues(Map<?, ?> copyFrom) {
		if (copyFrom != null) {
			for (Map.Entry<?, ?> entry : copyFrom.entrySet()) {
				this.map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
			}
		}
	}

	/**
	 * Maps become JSONValues and collections or arrays JSONArray2; anything else is kept as it is.
	 */
	public static Object wrap(Object object) {
		// Every collection becomes a JSONArray2, and so does every array, primitive arrays
		// included, because isArray is checked before anything else is kept as it is.
		if (object instanceof Map) {
			return new JSONValues((Map<?, ?>) object);
		}
		if (object instanceof Collection) {
			return new JSONArray2((Collection<?>) object);
		}
		if (object != null && object.getClass().isArray()) {
			return new JSONArray2(object);
		}
		return object;
	}

	@Override
	public String toString() {
		// Compact text, as JSONArray2 gives it.
		try {
			// Any exception raised while writing, including the JSONException2 that write throws
			// in place of an IOException, makes toString return null rather than throw.
			return this.write(new StringWriter(), 0, 0).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public Writer write(Writer writer, int indentFactor, int indent) {
		try {
			boolean commanate = false;
			// Children are indented one step further than this object's own closing brace.
			int newindent = indent + indentFactor;
			writer.write('{');
			Iterator<Map.Entry<String, Object>> entries = this.map.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				// A comma goes before every entry except the first, so no trailing comma is ever
				// written.
				if (commanate) {
					writer.write(',');
				}
				if (indentFactor > 0) {
					writer.write('\n');
				}
				indent(writer, newindent);
				quote(entry.getKey(), writer);
				writer.write(':');
				if (indentFactor > 0) {
					writer.write(' ');
				}
				writeValue(writer, entry.getValue(), indentFactor, newindent);
				commanate = true;
			}
			// Only a non-empty object in indented mode gets a newline before its brace, so an
			// empty map is always written as "{}". For example, {"a":1,"b":"x"} with factor 2
			// becomes {, a newline, two spaces and "a": 1, then a comma and a newline, two spaces
			// and "b": "x", a newline and }.
			if (indentFactor > 0 && commanate) {
				writer.write('\n');
				indent(writer, indent);
			}
			writer.write('}');
			return writer;
		} catch (IOException e) {
			throw new JSONException2(e);
		}
	}

	/**
	 * The order of the checks matters: a value that implements JSONString writes its own text
	 * before any other rule applies, and numbers and booleans go out unquoted.
	 */
	public static Writer writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
		if (value == null) {
			writer.write("null");
		} else if (value instanceof JSONString) {
			writer.write(((JSONString) value).toJSONString());
		} else if (value instanceof Number || value instanceof Boolean) {
			writer.write(value.toString());
		} else if (value instanceof JSONValues) {
			((JSONValues) value).write(writer, indentFactor, indent);
		} else if (value instanceof JSONArray2) {
			((JSONArray2) value).write(writer, indentFactor, indent);
		} else if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
			// A raw map, collection or array that was never wrapped is wrapped here and written
			// through the branches above.
			writeValue(writer, wrap(value), indentFactor, indent);
		} else {
			// Every other object is written as its quoted toString text; a Character 'x' becomes
			// "x" in quotes.
			quote(value.toString(), writer);
		}
		return writer;
	}

	public static void indent(Writer writer, int indent) throws IOException {
		// A zero or negative indent writes nothing.
		for (int i = 0; i < indent; ++i) {
			writer.write(' ');
		}
	}

	private static void quote(String string, Writer writer) throws IOException {
		writer.write('"');
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
				case '"':
				case '\\':
					writer.write('\\');
					writer.write(c);
					break;
				case '\b':
					writer.write("\\b");
					break;
				case '\t':
					writer.write("\\t");
					break;
				case '\n':
					writer.write("\\n");
					break;
				case '\f':
					writer.write("\\f");
					break;
				case '\r':
					writer.write("\\r");
					break;
				default:
					if (c < ' ') {
						writer.write(String.format("\\u%04x", (int) c));
					} else {
						writer.write(c);
					}
			}
		}
		writer.write('"');
	}
}
