/*
 * Element attribute names, each constant carrying its own uppercase name as its string value.
 */
package org.fenmevex.moml.core.framework;

public enum ElementAttribute {
	TITLE("TITLE"),
	SRC("SRC");

	private final String value;

	ElementAttribute(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
