/*
 * Plain pair holding a name and an arbitrary value in public fields.
 */
package org.fenmevex.moml.core.framework;

public final class NameValuePair {
	public String name;
	public Object value;
	
	public NameValuePair(String name, Object value) {
		this.name = "";
		this.name = name;
		this.value = value;
	}
}
