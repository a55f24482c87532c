/*
 * Minimal JSON array that stores values in a list and serializes itself through JSONValues; write
 * produces the output, and toIndentedString and toString wrap it. The constructors wrap each
 * element with JSONValues.wrap, while put adds values unchanged.
 */
package cn.torsalio.face.util.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JSONArray2 implements Iterable<Object> {
	private final ArrayList<Object> values;

	public JSONArray2() {
		this.values = new ArrayList<>();
	}
	
	public JSONArray2(Collection<?> copyFrom) {
		this();
		// A null collection leaves the array empty.
		if (copyFrom != null) {
			for(Object aValue : copyFrom) {
				this.values.add(JSONValues.wrap(aValue));
			}
		}

	}
	
	public JSONArray2(Object array) {
		this();
		// Accepts object and primitive arrays through reflection; any other type throws
		// JSONException2, and a null argument throws NullPointerException.
		if (array.getClass().isArray()) {
			int length = Array.getLength(array);
			for(int i = 0; i < length; ++i) {
				this.put(JSONValues.wrap(Array.get(array, i)));
			}
		} else {
			throw new JSONException2("JSONArray initial value should be a string or collection or array.");
		}

	}

	@Override
	public Iterator<Object> iterator() {
		return this.values.iterator();
	}

	public int length() {
		return this.values.size();
	}
	
	public JSONArray2 put(Object value) {
		this.values.add(value);
		return this;
	}

	@Override
	public String toString() {
		try {
			return this.toIndentedString(0);
		} catch (Exception e) {
			// Any failure while writing returns null rather than throwing.
			return null;
		}
	}

	public String toIndentedString(int indentFactor) {
		StringWriter sw = new StringWriter();
		
		String result;
		synchronized(sw.getBuffer()) {
			result = this.write(sw, indentFactor, 0).toString();
		}
		
		return result;
	}

	public Writer write(Writer writer, int indentFactor, int indent) {
		try {
			boolean commanate = false;
			int length = this.length();
			writer.write('[');
			// A single element is written inline with no newline or indentation, even when
			// indentFactor is positive.
			if(length == 1) {
				JSONValues.writeValue(writer, this.values.get(0), indentFactor, indent);
			} else if(length != 0) {
				// Elements are indented one indentFactor deeper, and the closing bracket goes at
				// the caller's indent; with indentFactor 0 no newlines are written.
				int newindent = indent + indentFactor;
				
				for(int i = 0; i < length; ++i) {
					if(commanate) {
						writer.write(',');
					}
					
					if(indentFactor > 0) {
						writer.write('\n');
					}
					
					JSONValues.indent(writer, newindent);
					JSONValues.writeValue(writer, this.values.get(i), indentFactor, newindent);
					commanate = true;
				}
				
				if(indentFactor > 0) {
					writer.write('\n');
				}
				
				JSONValues.indent(writer, indent);
			}
			
			writer.write(']');
			return writer;
		} catch (IOException e) {
			// An IOException is rethrown unchecked.
			throw new JSONException2(e);
		}
	}

}
