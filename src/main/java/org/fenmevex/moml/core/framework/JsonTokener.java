/*
 * Wraps org.json's JSONTokener and turns each checked JSONException into this package's
 * JsonException, so callers need no throws clause.
 */
package org.fenmevex.moml.core.framework;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reads JSON text for PropertyList; values come back as this package's types (PropertyMap.wrap).
 */
public final class JsonTokener {
	private final JSONTokener tokener;

	public JsonTokener(String source) {
		this.tokener = new JSONTokener(source);
	}

	public char nextClean() {
		try {
			return this.tokener.nextClean();
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Steps back one character so the next read sees it again; used after nextClean to peek at the
	 * next token.
	 */
	public void back() {
		this.tokener.back();
	}

	public Object nextValue() {
		try {
			return PropertyMap.wrap(this.tokener.nextValue());
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonException syntaxError(String message) {
		return new JsonException(this.tokener.syntaxError(message));
	}
}
