/*
 * Checks value strings with a digits-and-dot test, a regex chosen by ValueKind2, and a search for
 * a rect property reference.
 */
package org.fenmevex.moml.core.framework;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValueValidator {
	private static String[] patterns = new String[] {
		"^([0-9]*[.]?[0-9]*)$|^([0-9]*[.]?[0-9]*+cm)$|^([0-9]*[.]?[0-9]*+mm)$|^([0-9]*[.]?[0-9]*+in)$|^([0-9]*[.]?[0-9]*+px)$|^([0-9]*[.]?[0-9]*+pt)$",
		"^(#+[[a-f][A-F][0-9]]{6,8})$"
	};
	private static Pattern[] compiledPatterns = new Pattern[]{Pattern.compile(patterns[0]), Pattern.compile(patterns[1])};
	
	public static boolean isDecimal(String spec) {
		boolean dot = false;
		
		// Accepts digits with at most one dot; an empty string is accepted.
		for (int i=0, len=spec.length(); i<len; i++) {
			char c = spec.charAt(i);
			if (c < '0' || c > '9') {
				if (c == '.') {
					if (!dot) {
						dot = true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public static boolean matches2(ValueKind2 type, String value) {
		if (value == null) {
			return false;
		}
		
		// MAX has no pattern, so it is rejected here.
		if (type.ordinal() < 0 || type.ordinal() >= ValueKind2.MAX.ordinal()) {
			return false;
		}
		
		return compiledPatterns[type.ordinal()].matcher(value).matches();
	}
	
	public static boolean containsRectProperty(String value) {
		// Finds a non-space token followed by .left, .top, .width, .height, .bottom or .right
		// anywhere, for example "button1.width + 4".
		String regexp = "([^\\s]+(\\.(left|top|width|height|bottom|right)))";
		Pattern p = Pattern.compile(regexp);
		Matcher m = p.matcher(value);
		return m.find();
	}
}
