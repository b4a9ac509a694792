/*
 * Three public strings; each null constructor argument is stored as an empty string, so every
 * field starts non-null.
 */
package org.fenmevex.moml.core.framework;

public final class TripleString {
	public String first;
	public String second;
	public String third;

	public TripleString(String first, String second, String third) {
		this.first = first == null ? "" : first;
		
		if (second != null) {
			this.second = second;
		} else {
			this.second = "";
		}
		
		if (third != null) {
			this.third = third;
		} else {
			this.third = "";
		}
	}
}
