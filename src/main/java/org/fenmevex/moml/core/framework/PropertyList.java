package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * NOT THREAD SAFE.
 * 
 */
public final class PropertyList {

	private final ArrayList values = new ArrayList();
	/**
	 * Construct an empty JSONArray.
	 */
	public PropertyList() {
	}

	/**
	 * Construct a JSONArray from a JSONTokener.
	 * 
	 * @param x
	 *            A JSONTokener
	 * @throws JSONException
	 *             If there is a syntax error.
	 */
	public PropertyList(JsonTokener x) {
		this();
		// Input must begin with '['. "[]" gives an empty list.
		if (x.nextClean() != '[') {
			throw x.syntaxError("A JSONArray text must start with '['");
		}
		if (x.nextClean() == ']') {
			return;
		}
		// back() re-reads the character the last nextClean consumed. A comma where a value is
		// expected stores PropertyMap.NULL: "[1,,2]" holds 1, NULL, 2. A comma followed by ']'
		// ends the list, so "[1,]" has length 1.
		for (;;) {
			x.back();
			if (x.nextClean() == ',') {
				x.back();
				this.values.add(PropertyMap.NULL);
			} else {
				x.back();
				this.values.add(x.nextValue());
			}
			switch (x.nextClean()) {
			case ',':
				if (x.nextClean() == ']') {
					return;
				}
				break;
			case ']':
				return;
			default:
				throw x.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	/**
	 * Construct a JSONArray from a Collection.
	 * 
	 * @param collection
	 *            A Collection.
	 */
	public PropertyList(Collection collection) {
		// A null collection gives an empty list. Each element goes through PropertyMap.wrap.
		if (collection != null) {
			final Iterator iter = collection.iterator();
			while (iter.hasNext()) {
				this.values.add(PropertyMap.wrap(iter.next()));
			}
		}
	}

	/**
	 * Construct a JSONArray from an array
	 * 
	 * @throws JSONException
	 *             If not an array.
	 */
	public PropertyList(Object array) {
		this();
		// A null argument throws NullPointerException. A non-array throws JsonException.
		if (array.getClass().isArray()) {
			final int length = Array.getLength(array);
			for (int i = 0; i < length; i += 1) {
				this.addValue(PropertyMap.wrap(Array.get(array, i)));
			}
		} else {
			throw new JsonException(
					"JSONArray initial value should be a string or collection or array.");
		}
	}

	private PropertyList addValue(Object value) {
		this.values.add(value);
		return this;
	}

	/**
	 * Make a JSON text of this JSONArray. For compactness, no unnecessary
	 * whitespace is added.
	 * <p />
	 * Warning: This method assumes that the data structure is acyclical.
	 * 
	 * @return a printable, displayable, transmittable representation of the
	 *         array.
	 */
	private String render() {
		StringWriter sw = new StringWriter();
		synchronized (sw.getBuffer()) {
			return this.writeTo(sw, 0, 0).toString();
		}
	}

	/**
	 * Get the number of elements in the JSONArray, included nulls.
	 * 
	 * @return The length (or size).
	 */
	public int length() {
		return this.values.size();
	}

	/**
	 * Get the object value associated with an index.
	 * 
	 * @param index
	 *            The index must be between 0 and length() - 1.
	 * @return An object value.
	 * @throws JSONException
	 *             If there is no value for the index.
	 */
	public Object get(int index) {
		// Throws for an index out of range or a stored Java null. PropertyMap.NULL entries are
		// non-null and are returned.
		Object object = this.opt(index);
		if (object == null) {
			throw new JsonException("JSONArray[" + index + "] not found.");
		}
		return object;
	}

	/**
	 * Get the optional object value associated with an index. Returns null if
	 * there is no value at that index.
	 * 
	 * @param index
	 *            The index must be between 0 and length() - 1.
	 * @return An object value, or null if there is no object at that index.
	 */
	public Object opt(int index) {
		// Out-of-range indexes, negative ones included, return null instead of throwing.
		return (index < 0 || index >= this.length()) ? null : this.values
				.get(index);
	}

	/**
	 * Make a JSON text of this JSONArray. For compactness, no unnecessary
	 * whitespace is added. If it is not possible to produce the text then
	 * null will be returned instead.
	 * <p />
	 * Warning: This method assumes that the data structure is acyclical.
	 * 
	 * @return a printable, displayable, transmittable representation of the
	 *         array.
	 */
	public String toString() {
		// Any failure while rendering yields null, never an exception.
		try {
			return this.render();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Write the contents of the JSONArray as JSON text to a writer.
	 * <p />
	 * Warning: This method assumes that the data structure is acyclical.
	 * 
	 * @return The writer.
	 * @throws JSONException
	 */
	final Writer writeTo(Writer writer, int indentFactor, int indent) {
		try {
			int mySize = this.length();
			writer.write('[');

			// A single element is written inline with no newline or indent, even when indentFactor
			// is above 0. With several elements, each comma comes before the newline. indentFactor
			// 0 writes no newlines.
			if (mySize == 1) {
				PropertyMap.writeValue(writer, this.values.get(0), indentFactor, indent);
			} else if (mySize != 0) {
				final int newindent = indent + indentFactor;
				boolean commanate = false;

				for (int i = 0; i < mySize; i += 1) {
					if (commanate) {
						writer.write(',');
					}
					if (indentFactor > 0) {
						writer.write('\n');
					}
					PropertyMap.indent(writer, newindent);
					PropertyMap.writeValue(writer, this.values.get(i),
							indentFactor, newindent);
					commanate = true;
				}
				if (indentFactor > 0) {
					writer.write('\n');
				}
				PropertyMap.indent(writer, indent);
			}
			writer.write(']');
			return writer;
		} catch (IOException e) {
			// IOException from the writer is rethrown unchecked, with its message and cause kept.
			throw new JsonException(e);
		}
	}
}
