/*
 * toXml enters one recursive method, toXmlElement, which tests the value's kind in turn. Maps
 * become one child element per key, lists and arrays become repeated elements, and anything else
 * becomes escaped text. escapeXml replaces the five XML special characters in every text value.
 */
package org.fenmevex.moml.core.framework;

import java.util.Iterator;

/**
 * Turns PropertyMap, PropertyList, Java arrays and scalar values into XML text; each call builds a fresh
 * string and holds no state.
 */
public final class XmlSerializer2 {
	
	public static String toXml(Object obj) {
		return toXmlElement(obj, null);
	}
	
	/**
	 * elementName is the tag that wraps the value. Null means top level, where a map gets no
	 * wrapper and a scalar is returned in double quotes.
	 */
	private static String toXmlElement(Object obj, String elementName) {
		StringBuilder sb = new StringBuilder();
		
		int size;
		int i;
		
		if (obj instanceof PropertyMap) {
			if (null != elementName) {
				sb.append('<');
				sb.append(elementName);
				sb.append('>');
			}
			
			PropertyMap ojpair = (PropertyMap) obj;
			
			for (Iterator iter = ojpair.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				Object val = ojpair.opt(key);
				
				if (null == val) {
					val = "";
				}
				
				String elementValue;
				
				// A "content" key writes its value as bare escaped text inside the parent instead
				// of as a child element. List items are separated by newlines.
				if ("content".equals(key)) {
					if (val instanceof PropertyList) {
						PropertyList ojlist = (PropertyList) val;
						
						size = ojlist.length();
						for (i = 0; i < size; i++) {
							if (0 < i) {
								sb.append('\n');
							}
							
							Object curValue = ojlist.get(i);
							
							sb.append(escapeXml(curValue.toString()));
						}
						
						continue;
					} else {
						elementValue = escapeXml(val.toString());
					}
				} else if (val instanceof PropertyList) {
					PropertyList ojlist = (PropertyList) val;
					
					size = ojlist.length();
					for (i = 0; i < size; i++) {
						Object curValue = ojlist.get(i);
						
						if (curValue instanceof PropertyList) {
							sb.append('<');
							sb.append(key);
							sb.append('>');
							sb.append(toXml(curValue));
							sb.append("</");
							sb.append(key);
							sb.append('>');
						} else {
							sb.append(toXmlElement(curValue, key));
						}
					}
					
					continue;
				} else {
					// Null values were turned into "" above, so both null and empty values give an
					// empty element such as <key/>.
					if ("".equals(val)) {
						sb.append('<');
						sb.append(key);
						elementValue = "/>";
					} else {
						elementValue = toXmlElement(val, key);
					}
				}
				
				sb.append(elementValue);
			}
			
			if (null != elementName) {
				sb.append("</");
				sb.append(elementName);
				sb.append('>');
			}
			
			return sb.toString();
		}
		
		// A Java array is wrapped in a PropertyList here, so arrays and lists share the same
		// repeated-element output. Because obj is dereferenced here, a null obj fails at this line
		// before the null check further down.
		if (obj.getClass().isArray()) {
			obj = new PropertyList(obj);
		}
		
		if (obj instanceof PropertyList) {
			PropertyList ojlist = (PropertyList) obj;
			size = ojlist.length();
			
			for (i = 0; i < size; i++) {
				sb.append(
						toXmlElement(ojlist.opt(i), null == elementName ? "array" : elementName));
			}
			
			return sb.toString();
		}
		
		String elementValue = null;
		if (null == obj) {
			elementValue = "null";
		} else {
			elementValue = escapeXml(obj.toString());
		}
		
		if (null == elementName) {
			return new StringBuilder().append('\"').append(elementValue).append('\"').toString();
		}
		
		// Empty text gives a self-closed element. A value "a&b" named "n" gives <n>a&amp;b</n>.
		if (0 == elementValue.length()) {
			return new StringBuilder().append('<').append(elementName).append('/').append('>').toString();
		} else {
			return new StringBuilder().append('<').append(elementName).append('>')
					.append(elementValue).append('<').append('/').append(elementName).append('>')
					.toString();
		}
	}
	
	/**
	 * Replaces <, >, &, ' and " with their entity names and copies every other character
	 * unchanged.
	 */
	private static String escapeXml(String toEscape) {
		StringBuilder sb = new StringBuilder(toEscape.length());
		
		for (int i = 0, len = toEscape.length(); i < len; i++) {
			char curChar = toEscape.charAt(i);
			
			String charValue;
			
			switch (curChar) {
			case '<':
				charValue = "&lt;";
				break;
			
			case '>':
				charValue = "&gt;";
				break;
			
			case '&':
				charValue = "&amp;";
				break;
			
			case '\'':
				charValue = "&apos;";
				break;
			
			case '\"':
				charValue = "&quot;";
				break;
			
			default:
				sb.append(curChar);
				continue;
			
			}
			
			sb.append(charValue);
		}
		
		return sb.toString();
	}
	
	static {
		Character.valueOf('&');
		Character.valueOf('\'');
		Character.valueOf('!');
		Character.valueOf('=');
		Character.valueOf('>');
		Character.valueOf('<');
		Character.valueOf('?');
		Character.valueOf('\"');
		Character.valueOf('/');
	}
}
