/*
 * Script-facing string object whose methods mostly wrap java.lang.String, URL and Base64 codecs,
 * plus a printf-like formatter. Numbers passed in from scripts go through toPlainString, so a
 * whole-valued Double or Float prints without a ".0" suffix. getObjectApiInfo registers each
 * callable name with its argument count, using -1 for the variadic add and format. getSplitString
 * forwards to split after recording a deprecation through the context.
 */
package org.fenmevex.moml.framework.pub.object;

import android.net.Uri;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLString extends BaseObject {
	/**
	 * Holds the method name "comma", which getObjectApiInfo registers under this constant.
	 */
	public final static String TYPE_PRICE = "comma";
	
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLString";

	public static ObjectApiInfo objApiInfo = null;

	public MOMLString(MOMLContext momlContext) {
		super(momlContext);
	}
	
	/**
	 * A Double or Float equal to its int conversion prints as that int: 3.0 gives "3", but 3.5
	 * stays "3.5". Values outside int range clamp on conversion, fail the equality test and fall
	 * through, so 1e10 gives "1.0E10". A null value throws NullPointerException.
	 */
	private static String toPlainString(Object value) {
		if (value instanceof Double) {
			Double doubleValue = (Double) value;
			int intValue = doubleValue.intValue();
			if (doubleValue == intValue) {
				return Integer.toString(intValue);
			}
		} else if (value instanceof Float) {
			Float floatValue = (Float) value;
			int intValue = floatValue.intValue();
			if (floatValue == intValue) {
				return Integer.toString(intValue);
			}
		}
		
		return value.toString();
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("string", "1.1.8",
					"1.0.2", "",
					MOMLString.class.getSuperclass());

			objApiInfo.registerMethod("add", null, -1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("sub", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("sub", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("len", null, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("cmp", null, 2, "1.1.1", "1.0.2", "");
			objApiInfo.registerMethod(TYPE_PRICE, null, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("decode", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("encoding", null, 2, "1.0.2", "1.0.2", "1.1.8");
			objApiInfo.registerMethod("encode", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("ends", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("equals", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("equalsIgnoreCase", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("format", null, -1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("find", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("find", null, 3, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("getSplitString", null, 3, "1.0.2", "1.0.2", "1.1.6");	// replaced to split()
			objApiInfo.registerMethod("lower", null, 1, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("replace", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("reverseFind", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("reverseFind", null, 3, "1.1.2", "1.1.2", "");			
			objApiInfo.registerMethod("split", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("splitCount", null, 2, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("starts", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("toInt", null, 1, "1.0.2", "1.0.2", "1.1.6");
			objApiInfo.registerMethod("toDouble", null, 1, "1.0.2", "1.0.2", "1.1.6");
			objApiInfo.registerMethod("upper", null, 1, "1.1.6", "1.1.6", "");
		}

		return objApiInfo;
	}
	
	/**
	 * Joins every argument's plain text: add("a", 2.0, 1.5) gives "a21.5".
	 */
	public String add(Object ... args) {
		if (args.length == 0) {
			return "";
		}
		
		int argsLength = args.length;
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < argsLength; i++) {
			sb.append(toPlainString(args[i]));
		}
		
		return sb.toString();
	}
	
	/**
	 * Reduces compareTo's signed distance to -1, 0 or 1; the ordering is by UTF-16 code units, so
	 * "B" sorts before "a".
	 */
	public int cmp(String a , String b) {
		int result = a.compareTo(b);
		
		if (0 > result) {
			return -1;
		} else if (0 < result) {
			return 1;
		}
		
		return 0;
	}

	/**
	 * US grouping with NumberFormat's default of at most three fraction digits: "1234.5678" gives
	 * "1,234.568".
	 */
	public String comma(String strNum) {
		Locale locale = Locale.US;
		NumberFormat numberFormat = NumberFormat.getInstance(locale);
		
		String resultValue = numberFormat.format(MOMLMisc.parseDoubleLenient(strNum));
		
		return resultValue;
	}
	
	/**
	 * "percent", "url" and "urlQuery" all decode with URLDecoder, which also turns '+' into a
	 * space. An unknown type, or a decoding failure, yields "". Base64 bytes become a String in
	 * the platform default charset.
	 */
	public String decode(String src, String type) {
		String result = "";
		
		if (MOMLMisc.equalsOrBothEmpty(type, "percent")) {
			try {
				result = URLDecoder.decode(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.equalsOrBothEmpty(type, "base64")) {
			try {
				byte[] tmp = Base64.decode(src, 0);
				result = new String(tmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.equalsOrBothEmpty(type, "script")) {
			result = MOMLMisc.unescapeString(src);
		} else if (MOMLMisc.equalsOrBothEmpty(type, "url")) {
			try {
				result = URLDecoder.decode(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.equalsOrBothEmpty(type, "urlQuery")) {
			try {
				result = URLDecoder.decode(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return result;
	}

	/**
	 * "percent" and "urlQuery" use form encoding, where a space becomes '+'. "url" uses Uri.encode
	 * and leaves the listed characters unescaped, so separators and existing %XX escapes pass
	 * through and a space becomes "%20". An unknown type yields "".
	 */
	public String encode(String src, String type) {
		String result = "";
		
		if (MOMLMisc.equalsOrBothEmpty(type, "percent")) {
			try {
				result = URLEncoder.encode(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.equalsOrBothEmpty(type, "base64")) {
			byte[] bytes = src.getBytes();
			result = Base64.encodeToString(bytes, 0);
		} else if (MOMLMisc.equalsOrBothEmpty(type, "script")) {
			result = MOMLMisc.escapeString(src);
		} else if (MOMLMisc.equalsOrBothEmpty(type, "url")) {
			result = Uri.encode(src, "@#&=*+-_.,:!?()/~'%");
		} else if (MOMLMisc.equalsOrBothEmpty(type, "urlQuery")) {
			try {
				result = URLEncoder.encode(src, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * b names the charset; an unsupported name makes the call return "" with no error printed.
	 */
	public String encoding(String a , String b) {
		String result = "";
		
		try {
			result = URLEncoder.encode(a, b);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public boolean ends(String a , String b) {
		return a.endsWith(b);
	}
	
	public boolean equals(String a , String b) {
		return a.equals(b);
	}
	
	public boolean equalsIgnoreCase(String a , String b) {
		return a.equalsIgnoreCase(b);
	}
	
	public int find(String src, String pattern) {
		return src.indexOf(pattern);
	}

	public int find(String src, String pattern, int startIndex) {
		return src.indexOf(pattern, startIndex);
	}

	/**
	 * Copies plain characters and turns "%%" into '%'. Every other '%' consumes the next argument
	 * and reads digits and dots for width and precision, then skips an optional 'u' and 'l'. The
	 * argument is coerced by conversion: s goes through toPlainString, d/x/X/c become an int, f
	 * becomes a double. The spec, minus u and l, then goes to String.format in the US locale. So
	 * format("%03d, %s", 7.9, 2.0) gives "007, 2". A trailing '%', or more specifiers than
	 * arguments, throws an index exception.
	 */
	public String format(Object ... args) {
		if (args.length == 0) {
			return "";
		}
		
		String formatStr = args[0].toString();

		StringBuffer sb = new StringBuffer(1024);
		
		int argIndex = 1;
		int formatStrLength = formatStr.length();
		char c;
		char next;
		for (int i = 0; i < formatStrLength; i++) {
			c = formatStr.charAt(i);
			if (c == '%') {
				next = formatStr.charAt(i + 1);
				if (next == '%') {
					sb.append("%");
				} else {
					Object replaceValue = args[argIndex];
					int startIndex = i;
					i++;
					while (i < formatStrLength) {
						c = formatStr.charAt(i);
						if ((c >= '0' && c <= '9') || c == '.') {
							i++;
						} else {
							break;
						}
					}
					
					int lengthIndex = i;

					// unsigned
					if ((i < formatStrLength) && (formatStr.charAt(i) == 'u')) {
						i++;
					}

					// long
					if ((i < formatStrLength) && (formatStr.charAt(i) == 'l')) {
						i++;
					}

					// If the string ends before a conversion character, nothing is appended for
					// this spec, but its argument is still consumed.
					if (i < formatStrLength) {
						char formatType = formatStr.charAt(i);
						i++;

						if (formatType == 's') {
							replaceValue = toPlainString(replaceValue);
						} else if (formatType == 'd' || formatType == 'x' || formatType == 'X' || formatType == 'c') {
							replaceValue = (int) MOMLMisc.parseDoubleLenient(replaceValue.toString());
						} else if (formatType == 'f') {
							replaceValue = MOMLMisc.parseDoubleLenient(replaceValue.toString());
						}
						
						String replaceStr = formatStr.substring(startIndex, lengthIndex) + formatType;
						sb.append(String.format(Locale.US, replaceStr, replaceValue));
					}
					argIndex++;
					// i already points past the conversion character, and the loop's i++ would
					// otherwise skip one more.
					i--;
					
					continue;
				}
				// skip the second '%' of an escaped "%%"
				i++;
				
				continue;
			} else {
				sb.append(c);
			}
		}
		
		return sb.toString();
	}

	@Override
	public String getDefaultName() {
		return "string";
	}
	
	// split으로 대체됨
	public String getSplitString(String src , String pat , int toks) {
		// Records the deprecation through the context before forwarding, so the result is
		// identical to split.
		this.getMomlContext().setDeprecatedError("string.getSplitString(3)", "string.split(3)");
		return split(src, pat, toks);
	}
	
	public int len(String src) {
		return src.length();
	}
	
	/**
	 * The fixed US locale makes case mapping the same on every device locale; upper does the same.
	 */
	public String lower(String a) {
		return a.toLowerCase(Locale.US);
	}
	
	/**
	 * Replaces every literal occurrence; src is not a regular expression.
	 */
	public String replace(String origin, String src, String dst) {
		return origin.replace(src, dst);
	}
	
	public int reverseFind(String src, String pattern) {
		return src.lastIndexOf(pattern);
	}
	
	/**
	 * Searches backward from startIndex, so a match may begin at startIndex but not after it.
	 */
	public int reverseFind(String src, String pattern, int startIndex) {
		return src.lastIndexOf(pattern, startIndex);
	}

	/**
	 * Returns the field at 0-based index toks, cutting src at each pat. For "a,b,c" with ",", toks
	 * 1 gives "b" inside the loop, toks 2 gives "c" from the final check, and toks 3 or any
	 * negative index gives "". An empty pat counts the whole string as field 0.
	 */
	public String split(String src , String pat , int toks) {
		if (pat.length() == 0) {
			return (toks == 0)? src : "";
		}
		
		int cnt = 0;
		int index = -1;
		do {
			index = src.indexOf(pat);
			if (index != -1) {
				if (toks == cnt) {
					// 찾았다!
					return src.substring(0 , index);
				} else {
					cnt++;
					src = src.substring(index + pat.length());
				}
			}
		} while(index != -1);
		
		if (toks == cnt) {
			return src;
		}
		
		return "";
	}
	
	/**
	 * Counts fields as separators plus one: "a,b,c" with "," gives 3, and "" or an empty needle
	 * gives 1.
	 */
	public int splitCount(String src , String needle) {
		if (needle.length() == 0) {
			return 1;
		}

		int cnt = 0;
		int index = -1;
		do {
			cnt++;

			index = src.indexOf(needle);
			if (index != -1) {
				src = src.substring(index + needle.length());
			}
		} while (index != -1);
		
		return cnt;
	}
	
	public boolean starts(String a , String b) {
		return a.startsWith(b);
	}
	
	public String sub(String src, int startIndex) {
		return sub(src , startIndex , -1);
	}
	
	/**
	 * Clamps rather than throws: a negative start becomes 0, a start at or past the end gives "",
	 * and a negative or overlong count takes the rest. sub("hello", 1, 10) gives "ello".
	 */
	public String sub(String src, int startIndex, int count) {
		int srcLength = src.length();
		
		if (startIndex < 0) {
			startIndex = 0;
		}
		
		if (startIndex >= srcLength) {
			return "";
		}
		
		if (count < 0 || (srcLength < (startIndex + count))) {
			count = srcLength - startIndex;
		}
		
		return src.substring(startIndex, startIndex + count);
	}
	
	/**
	 * Leading and trailing whitespace is accepted; any other non-numeric text throws
	 * NumberFormatException.
	 */
	public double toDouble(String value) {
		double result = Double.parseDouble(value);
		return result;
	}
	
	/**
	 * Parses as a double, then truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
	 * Out-of-range values clamp to the int limits, and "NaN" gives 0.
	 */
	public int toInt(String value) {
		double doubleValue = Double.parseDouble(value);

		int result = (int) doubleValue;
		return result;
	}
	
	public String upper(String a) {
		return a.toUpperCase(Locale.US);
	}
}
