package org.fenmevex.moml.framework.pub.util;

/**
 * Colour values in markup: "#RRGGBB" or "#AARRGGBB".
 */
public final class MOMLColor {

	private MOMLColor() {
	}

	public static boolean isColor(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
		// Only 6 or 8 hex digits after "#" pass, and surrounding blanks are trimmed.
		if (!value.startsWith("#") || (value.length() != 7 && value.length() != 9)) {
			return false;
		}
		for (int i = 1; i < value.length(); i++) {
			if (Character.digit(value.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** A value that is not a colour gives 12246017 (0xBADC01). */
	public static int parseColor(String value) {
		if (!isColor(value)) {
			return 12246017;
		}
		value = value.trim();
		// Parsed as a long because eight digits such as "FF000000" overflow int.
		long color = Long.parseLong(value.substring(1), 16);
		if (value.length() == 7) {
			// Six digits get full alpha: "#112233" gives 0xFF112233.
			color |= 0xFF000000L;
		}
		// The cast keeps the low 32 bits, so "#80FF0000" becomes a negative int.
		return (int) color;
	}
}
