/*
 * Wraps a public, untyped HashMap field that both constructors leave null.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

public final class StringMap {
	public HashMap map;
	
	private StringMap() {}
	
	public StringMap(byte dummy) {
		this();
	}
}
