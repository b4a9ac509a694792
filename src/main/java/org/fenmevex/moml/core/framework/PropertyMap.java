/*
 * Holds a JSON object parsed by org.json, with values converted by wrap, in a LinkedHashMap that
 * keeps the order JSONObject.keys() gave them, and writes it back out as JSON text. writeValue and
 * indent are package-level so PropertyList's writer can share them. toString gives the compact
 * form with no whitespace.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, keys in source order. Parsing is done by org.json; nested objects become
 * PropertyMaps, arrays PropertyLists and JSON null the NULL marker.
 */
public final class PropertyMap {

	/**
	 * One shared marker, so a key holding JSON null can be told apart from a missing key, for
	 * which opt returns Java null.
	 */
	public static final Object NULL = new JsonNull((byte)0);

	private final LinkedHashMap map = new LinkedHashMap();

	/**
	 * Malformed text surfaces as the unchecked JsonException wrapping org.json's checked one.
	 */
	public PropertyMap(String source) {
		try {
			fill(new JSONObject(source));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	private PropertyMap(JSONObject object) {
		fill(object);
	}

	private void fill(JSONObject object) {
		for (Iterator iter = object.keys(); iter.hasNext();) {
			String key = (String) iter.next();
			this.map.put(key, wrap(object.opt(key)));
		}
	}

	public Iterator keys() {
		return this.map.keySet().iterator();
	}

	public Object opt(String key) {
		// A null key gives null instead of a map lookup.
		return key == null ? null : this.map.get(key);
	}

	/**
	 * org.json values become this package's types; anything else is returned as it is.
	 */
	public static Object wrap(Object object) {
		if (object == null || object == JSONObject.NULL) {
			return NULL;
		}
		if (object instanceof JSONObject) {
			return new PropertyMap((JSONObject) object);
		}
		if (object instanceof JSONArray) {
			JSONArray array = (JSONArray) object;
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.opt(i));
			}
			return new PropertyList(list);
		}
		return object;
	}

	static Writer writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
		if (value == null || value.equals(null)) {
			writer.write("null");
		} else if (value instanceof PropertyMap) {
			((PropertyMap) value).writeTo(writer, indentFactor, indent);
		} else if (value instanceof PropertyList) {
			((PropertyList) value).writeTo(writer, indentFactor, indent);
		} else if (value instanceof Number) {
			try {
				writer.write(JSONObject.numberToString((Number) value));
			} catch (JSONException e) {
				throw new JsonException(e);
			}
		} else if (value instanceof Boolean) {
			writer.write(value.toString());
		} else if (value instanceof JsonConvertible) {
			writer.write(((JsonConvertible) value).toJsonString());
		} else {
			// Any other object is written as the quoted JSON string of its toString.
			writer.write(JSONObject.quote(value.toString()));
		}
		return writer;
	}

	static Writer indent(Writer writer, int indent) throws IOException {
		for (int i = 0; i < indent; i += 1) {
			writer.write(' ');
		}
		return writer;
	}

	/**
	 * Same layout as PropertyList.writeTo.
	 */
	final Writer writeTo(Writer writer, int indentFactor, int indent) throws IOException {
		// With indentFactor 2 and indent 0, a map holding "a" = 1 prints as '{', a newline, two
		// spaces, "a": 1, a newline and '}'. With factor 0 it prints {"a":1}.
		final int newindent = indent + indentFactor;
		boolean commanate = false;
		writer.write('{');
		for (Iterator iter = keys(); iter.hasNext();) {
			String key = (String) iter.next();
			if (commanate) {
				writer.write(',');
			}
			if (indentFactor > 0) {
				writer.write('\n');
			}
			indent(writer, newindent);
			writer.write(JSONObject.quote(key));
			writer.write(indentFactor > 0 ? ": " : ":");
			writeValue(writer, this.map.get(key), indentFactor, newindent);
			commanate = true;
		}
		// An empty map prints {} with no newline, even when indenting.
		if (indentFactor > 0 && commanate) {
			writer.write('\n');
			indent(writer, indent);
		}
		writer.write('}');
		return writer;
	}

	public String toString() {
		try {
			return this.writeTo(new StringWriter(), 0, 0).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
