package org.fenmevex.moml.framework.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.fenmevex.moml.core.framework.PathScheme;
import org.fenmevex.moml.core.framework.CallbackRunnable;
import org.fenmevex.moml.core.framework.ResultSupplier;
import org.fenmevex.moml.framework.gl.MOMLTransitionNative;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Static helpers for paths, option strings, number and boolean parsing, and view geometry
 * used across the MOML framework.
 */
public class MOMLMisc {

	/**
	 * A file name for a path or URL: the hex MD5 of its UTF-8 bytes, so the same input always
	 * gives the same 32-character name.
	 */
	public static String encodeForFileName(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String appendString(String value, String suffix) {
		return value + suffix;
	}

	public static String appendStringNum(String value, int num) {
		return value + num;
	}

	/** The text as shown to the user, "" for null. */
	public static String toDisplayText(String s) {
		return (s == null) ? "" : s;
	}

    /**
     * Computes a transition value through {@link MOMLTransitionNative}.
     *
     * @param value numeric input interpreted by {@code name}
     * @param name selector passed on to {@link MOMLTransitionNative}
     * @return transformed {@code float} value
     */
	public static float nativeTransitionValue(float value, String name) {
		return MOMLTransitionNative.transitionValue(value, name);
	}
	
	/**
	 * Reads four bytes as a big-endian int. The & 0xFF prevents sign extension, so {0,0,1,0xFF}
	 * gives 511.
	 */
	public static int bytesToInt(byte[] bytes) {
		return (bytes[3] & 0xFF) + ((bytes[2] & 0xFF) << 8) + ((bytes[1] & 0xFF) << 16) + ((bytes[0] & 0xFF) << 24);
	}
	
	/**
	 * Big-endian inverse of bytesToInt. intToBytes(511) is {0,0,1,(byte)0xFF}.
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value };
	}

    /**
     * Centers a source bitmap inside a bounding rectangle while preserving its aspect ratio.
     *
     * @param bmW source image width
     * @param bmH source image height
     * @param x1 destination left edge
     * @param y1 destination top edge
     * @param x2 destination right edge
     * @param y2 destination bottom edge
     * @return fitted draw rectangle
     */
	public static Rect centerFitRect(int bmW, int bmH, int x1, int y1, int x2, int y2) {
		int selfH = y2 - y1;
		int selfW = x2 - x1;
		if (bmW == selfW && bmH == selfH) {
			return new Rect(x1, y1, x2, y2);
		} else if (bmW * selfH > bmH * selfW) {
			// width
			int dy = selfH - (selfW * bmH / bmW);
			return  new Rect(x1, y1 + dy / 2, x2, y2 - dy / 2);
			
		} else {
			// height or same aspect ratio
			int dx = selfW - (selfH * bmW / bmH);
			return  new Rect(x1 + dx / 2, y1, x2 - dx / 2, y2);
		}
		
	}

    /**
     * Like {@link #centerFitRect}, but the fitted rectangle is moved up so that its top is {@code y1}.
     */
	public static Rect topFitRect(int bmW, int bmH, int x1, int y1, int x2, int y2) {
		Rect rect = centerFitRect(bmW, bmH, x1, y1, x2, y2);
		// Only a vertical shift; the height stays the same as the centered fit.
		int dy = rect.top - y1;
		rect.top -= dy;
		rect.bottom -= dy;
		return rect;
	}

    /**
     * Runs the callback on a new thread and blocks until it signals the lock object.
     *
     * @param supplier callback that produces the returned value
     * @return result object stored by {@link CallbackRunnable}
     */
	static public Object runAndWait(ResultSupplier supplier) {
		Object syncObject = new Object();
		Object[] result = new Object[] { null };
		// The lock is held before the thread starts. The worker cannot enter a block synchronized
		// on syncObject until wait() releases the lock, so a notify sent from such a block cannot
		// arrive before this wait.
		synchronized(syncObject) {
			new Thread(new CallbackRunnable(result).bind(supplier, syncObject)).start();
			
			try {
				syncObject.wait();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return result[0];
	}	

	static {
		new HashMap<String, String>();
		new HashMap<String, String>();
		Pattern.compile("[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*");
	}
	
    /**
     * Collapses dot-segments in a slash-delimited path.
     *
     * @param s raw slash-delimited path
     * @return normalized path containing no {@code ./} or reducible {@code ../} sequences
     */
	public static String normalizePath(String s) {
		String r = s;
		int p = 0;
		int m = 0;
		int c = 0;
		// Collapses "." and "x/.." segments. For example "a/./b/../c" becomes "a/c". m is the
		// start of the current segment, p scans to its end, and c counts earlier segments that a
		// ".." may still remove.
		outer: do {
			for( ; ; ) {			
				// p passes the length only after the last segment set m to length + 1, which ends
				// the walk.
				if(p > r.length())
					break outer;
				if(p == r.length() || r.charAt(p) == '/') {
					break;
				}
				p++;
			}
			
			// start of the rest after the current segment and its slash
			int next = (p == r.length()) ? p : p + 1;
			
			// The segment is not exactly ".", so it is kept, or it is "..".
			if(p != m + 1 || !r.regionMatches(m, ".", 0, 1)) {
				if(p == m + 2 && r.regionMatches(m, "..", 0, 2)) {
					// A ".." with nothing before it to remove is kept as is, so "../a" stays
					// unchanged.
					if(c > 0) {
						c--;
						// Step back over the slash ending the previous segment, then find the
						// start of that segment. The previous segment and the ".." are then cut
						// out together.
						m -= 2;
						m = r.lastIndexOf('/', m) + 1;
						r = new StringBuilder(String.valueOf(r.substring(0, m))).append(r.substring(next)).toString();
					} else {
						m = p + 1;
					}
				} else {
					// An empty first segment, as from a leading slash, is not counted, so ".." can
					// never remove it.
					if(p > 0) 
						c++;
					m = p + 1;
				}
			} else {
				// Drop a "." segment and its slash. m stays, so the text that moved into place is
				// scanned next.
				r = new StringBuilder(String.valueOf(r.substring(0, m))).append(r.substring(next)).toString();
			}
			
			p = m;
		} while(true);
		
		return r;
	}

    /**
     * Resolves a reference against a base location.
     *
     * <p>The returned value keeps a leading {@code http://}, {@code embed:/}, or {@code /} of the base.
     * References that start with {@code <} or carry a scheme are returned unchanged.</p>
     *
     * @param baseURL enclosing directory that anchors the relative reference
     * @param relativeUrl path or explicit URL to resolve
     * @return resolved path, {@code relativeUrl} when the base is empty, or an empty string when
     *         {@code relativeUrl} is empty
     */
	public static String resolveUrl(String baseURL, String relativeUrl) {
        String baseDir = "";
        String url = baseURL;

        if ((url == null) || (url.length() == 0)) {
    		return relativeUrl;
        }
        String relativeDir = relativeUrl;
        if ((relativeDir == null) || (relativeDir.length() == 0)) {
        	return "";
        }
        if (MOMLMisc.isAngleBracketed(relativeDir)) {
        	return relativeDir;
        }
        if (MOMLMisc.hasAnySchemePrefix(relativeDir)) {
        	return relativeDir;
        }
        if (MOMLMisc.hasUrlScheme(relativeDir)) {
        	return relativeDir;
        }

        if (url.startsWith("http://")) {
            baseDir = "http://";
            url = url.substring("http://".length());
        } else if (url.startsWith("embed:/")) {
            baseDir = "embed:/";
            url = url.substring("embed:/".length());
        } else if (url.startsWith("/")) {
            baseDir = "/";
            url = url.substring("/".length());
        }

        // Ensures a separator so that "a" + "b" resolves to "a/b". An empty remainder, as for the
        // base "/", gets no extra slash.
        if ((url.length() > 0) && !url.endsWith("/")) {
            url = url + "/";
        }

        // The scheme prefix was stripped first, so normalizing cannot remove or merge it.
        url = MOMLMisc.normalizePath(url + relativeDir);

        url = baseDir + url;
		return url;
	}
	
	/**
	 * Looks up {@code key} in a pipe-delimited option string such as {@code "A|B=C|E=|F"}.
	 *
	 * @param src option string
	 * @param key option name
	 * @param defaultValue value returned when the key is absent
	 * @return the value after {@code =} or {@code :}, {@code "true"} for a bare key, or {@code defaultValue}
	 */
	public static String getParamValue(String src, String key, String defaultValue) {
		if (src == null) {
			return defaultValue;
		}

		char SEP = '|';	
		char EQ = '=';
		
		int src_len = src.length();
		int key_len = key.length();
		
		int p = -1;
		int p_eq, p_sep;
		for (;;) {
			// Keep searching until the key occurs at the start of a token. A match inside another
			// name, such as "B" in "AB=1", is skipped.
			p = src.indexOf(key, p + 1);
			
			// not found
			if (p < 0) {
				return defaultValue;
			}
			
			// key starts at a token boundary
			if (p == 0 || src.charAt(p-1) == SEP) {
				p_eq = p + key_len;
				
				// ends with boolean key
				if (p_eq == src_len) {
					return "true";
				}
				
				// passed boolean key
				if (src.charAt(p_eq) == SEP) {
					return "true";
				}
				
				// key = value
				if (src.charAt(p_eq) == EQ || src.charAt(p_eq) == ':') {
					p_sep = src.indexOf(SEP, p_eq);
					
					// The value ends at the next '|' or at the end of the string. An empty value
					// such as "E=" gives "".
					return src.substring(p_eq + 1, p_sep < 0 ? src_len : p_sep);
				}
			}
		}
	}
	
    /**
     * Converts a Java boolean into the {@code "true"} or {@code "false"} literal.
     *
     * @param value boolean to convert
     * @return boolean string
     */
	public static String boolToString(boolean value) {
		if( value) {
			return "true";
		} else {
			return "false";
		}
	}
	
    /**
     * Returns whether the view and all of its ancestors are visible.
     *
     * @param lastView view to inspect; a detached {@link MOMLUIFrameLayout} continues with its {@code superView}
     * @return {@code false} when any view in the chain is not visible or a frame layout has no parent
     */
	public static boolean isViewVisible(View lastView) {
		if( lastView == null) {
			return false;
		}
		View v = lastView;
		while( v != null) {
			if( v.getVisibility() != View.VISIBLE) {
				return false;
			}
			ViewParent vp = v.getParent();
			if( vp == null) {
				// A frame layout with no Android parent is followed through its superView. Any
				// other view without a parent ends the walk as visible.
				if( v instanceof MOMLUIFrameLayout) {
					vp = ((MOMLUIFrameLayout) v).superView;
					if( vp == null) {
						return false;
					}
				}
			}
			
			if( vp instanceof View) {
				v = (View) vp;
			} else {
				// A parent that is not a View, such as the view root, means the top of the
				// hierarchy was reached with every view visible.
				return true;
			}
		}
		
		return true;
	}
	
    /**
     * Changes the case of the first character when it is a letter.
     *
     * @param transform whether to uppercase ({@code true}) or lowercase ({@code false}) the first letter
     * @param name source token
     * @return adjusted token
     */
	private static String changeFirstCase(boolean transform, String name) { // true->capitalize, false->uncapitalize
		if ((name == null) || (name.length() == 0)) {
			return name;
		}
		char[] a = name.toCharArray();
		if (a.length <= 0) {
			return name;
		}
		// Only index 0 is visited. A leading non-letter leaves the string unchanged, so " abc"
		// stays " abc".
		for (int i = 0; i <= 0; i++) {
			if (!Character.isLetter(a[i])) {
				continue;
			}
			if (transform) {
				a[i] = Character.toUpperCase(a[i]);
				continue;
			}
			a[i] = Character.toLowerCase(a[i]);
		}
		return String.valueOf(a);
	}
	
    /**
     * Lowercases the first character of a string.
     *
     * @param name source string to normalize
     * @return variant with only the leading letter lowercased
     */
	public static String uncapitalize(String name) {
		return changeFirstCase(false, name);
	}
	
    /**
     * Uppercases the first character of a string.
     *
     * @param name source string to normalize
     * @return variant with only the leading letter uppercased
     */
	public static String capitalize(String name) {
		return changeFirstCase(true, name);
	}
	
    /**
     * Parses {@code true}, {@code false}, {@code 1} or {@code 0}, ignoring case.
     *
     * @param v raw boolean-like token
     * @param defaultValue value returned for null or other input
     * @return parsed boolean
     */
	public static boolean parseBoolean(String v, boolean defaultValue)
	{
		if (v == null) {
			return defaultValue;
		} else if (v.equalsIgnoreCase("true")) {
			return true;
		} else if (v.equalsIgnoreCase("false")) {
			return false;
		} else if (v.equalsIgnoreCase("1")) {
			return true;
		} else if (v.equalsIgnoreCase("0")) {
			return false;
		} else {
			return defaultValue;
		}
	}
	
    /**
     * Applies MOML truthiness rules to a string value.
     *
     * @param arg raw property or literal
     * @return {@code false} for null, empty, {@code "false"}, {@code "0"}, {@code "0.0"} or a number equal to zero
     */
	public static boolean isTruthy(String arg)
	{
		if (arg == null) {
			return false;
		}
		if (arg.length() == 0) {
			return false;
		}
		if (arg.equals("false")) {
			return false;
		}
		if (arg.equals("0")) {
			return false;
		}
		if (arg.equals("0.0")) {
			return false;
		}
		// Any other string starting with an ASCII letter is true, for example "False" or "no".
		char c = arg.charAt(0);
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
			return true;
		} else {
			try
			{
				// Strings that look numeric but equal zero, such as "0.00", "-0" or "0e5", are
				// false. Text that fails to parse, such as "+x", counts as true.
				double d = Double.parseDouble(arg);
				if (d == 0) {
					return false;
				}
			}
			catch (NumberFormatException e) {}
			return true;
		}
	}
	
    /**
     * Returns the path up to and including its last slash.
     *
     * @param padefurl page or asset path to inspect
     * @return parent directory, or {@code "embed:/"} when the path has no slash
     */
	public static String getParentDir(String padefurl) {
		// A path with no slash is anchored at the embedded root.
		if( padefurl.indexOf('/') < 0) {
			return "embed:/";
		}
		
		int i = padefurl.lastIndexOf("/");
		return padefurl.substring(0, i + 1);
	}
	
    /**
     * Joins a directory-like prefix with a relative suffix in the framework's slash-delimited path form.
     *
     * @param prefix leading directory or URL segment; {@code null} returns {@code suffix} unchanged
     * @param suffix relative continuation appended to {@code prefix}
     * @return joined path with exactly one separator between segments
     */
	public static String joinPath(String prefix, String suffix) {
		String head;
		if( prefix == null) {
			return suffix;
		} else {
			head = prefix;
		}
		
		// Ensures exactly one slash at the join. Only a single leading slash is removed from
		// suffix, so "a/" + "//b" gives "a//b".
		if( !head.endsWith("/")) {
			head = new StringBuilder(String.valueOf(head)).append("/").toString();
		}
		
		String tail = suffix;
		if( tail.startsWith("/")) {
			tail = tail.substring(1);
		}
		
		return new StringBuilder(String.valueOf(head)).append(tail).toString();
	}

    /**
     * Returns the filename component without any dot-delimited extension.
     *
     * @param path input file or URL path
     * @return basename portion of {@code path}
     */
	public static String getFileBaseName(String path) {
		if ((path == null) || (path.length() == 0)) {
			return "";
		}
		String n = path;
		int i = n.lastIndexOf("/");
		if (i != -1) {
			n = n.substring(i + 1);
		}
		// Only the last dot is cut, so "a.tar.gz" gives "a.tar". A dot in a directory name is
		// ignored because the directory part is removed first.
		i = n.lastIndexOf(".");
		if (i != -1) {
			return n.substring(0, i);
		} else {
			return n;
		}
	}
	
    /**
     * Tests whether both values are equal, treating {@code null} like an empty string.
     *
     * @param value1 left candidate
     * @param value2 right candidate
     * @return {@code true} when both values are null or empty, or compare equal
     */
	public static boolean equalsOrBothEmpty(String value1, String value2) {
		if ((value1 == null) && (value2 == null)) {
			return true;
		} else if ((value1 == null) && (value2 != null)) {
			return value2.equals("");
		} else if ((value1 != null) && (value2 == null)) {
			return value1.equals("");
		} else {
			return value1.equals(value2);
		}
	}
	
    /**
     * Returns the part of the path before its last slash.
     *
     * @param path package file path
     * @return containing path without the trailing separator, or an empty string when there is no slash
     */
	public static String getParentPath(String path) {
		if ((path == null) || (path.length() == 0)) {
			return "";
		}
		String v = path;
		int i = v.lastIndexOf("/");
		if (i != -1) {
			return v.substring(0, i);
		} else {
			return "";
		}
	}

    /**
     * Returns the filename extension without the leading dot.
     *
     * @param path input file or URL path
     * @return extension characters after the final dot, or an empty string
     */
	public static String getFileExtension(String path) {
		if ((path == null) || (path.length() == 0)) {
			return "";
		}
		String v = path;
		int i = v.lastIndexOf("/");
		if (i != -1) {
			v = v.substring(i + 1);
		}
		i = v.lastIndexOf(".");
		if (i != -1) {
			return v.substring(i + 1);
		} else {
			return "";
		}
	}
	
    /**
     * Returns a filename without any containing path prefix.
     *
     * @param filename filename or package path to inspect
     * @return trailing filename component
     */
	public static String getFileName(String filename) {
		if ((filename == null) || (filename.length() == 0)) {
			return "";
		}
		String result = filename;
		int i = result.lastIndexOf("/");
		if (i != -1) {
			result = result.substring(i + 1);
		}
		return result;
	}

    /**
     * Extracts one named boolean-like option from a pipe-delimited MOML options string.
     *
     * @param options full {@code options} property value
     * @param key case-sensitive option name to match
     * @return {@code true} for a bare key or a value of {@code true}, otherwise {@code false}
     */
	public static boolean isOptionTrue(String options, String key) {
		if (options == null) {
			return false;
		}
		char SEP = '|';
		char EQ = '=';
		int src_len = options.length();
		int key_len = key.length();
		int p = -1;
		for (;;) {
			p = options.indexOf(key, p + 1);
			if (p < 0) {
				return false;
			}
			// As in getParamValue, only a key at the start of the string or just after '|' counts.
			if ((p != 0) && (options.charAt(p - 1) != SEP)) {
				continue;
			}
			int p_eq = p + key_len;
			if (p_eq == src_len) {
				return true;
			}
			if (options.charAt(p_eq) == SEP) {
				return true;
			}
			if ((options.charAt(p_eq) != EQ) && (options.charAt(p_eq) != ':')) {
				continue;
			}
			int i = p_eq + 1;
			// Exactly four characters must follow the '=' or ':', ending at the string end or at
			// '|'. So "=true" matches, while "=True", "=1" and "=trueish" all give false.
			if (i + 4 > src_len) {
				return false;
			}
			if ((i + 4 != src_len) && (options.charAt(i + 4) != SEP)) {
				return false;
			}
			char c0 = options.charAt(i);
			char c1 = options.charAt(i + 1);
			char c2 = options.charAt(i + 2);
			char c3 = options.charAt(i + 3);
			return (c0 == 't') && (c1 == 'r') && (c2 == 'u') && (c3 == 'e');
		}
	}
	
	
	public static boolean equalsIgnoreCaseSafe(String value1, String value2) { 
		// value1 null matches a null or empty value2
		if (value1 == null) return value2 == null || value2.equals("");
		
		value1.equals("");
		return value1.equalsIgnoreCase(value2);
	}

	public static String[] toQuadValues(String s) {
		return MOMLMisc.expandToQuad(s);
	}
	
	/**
	 * Expands one, two or four comma-separated values into four entries.
	 * One value is repeated, two values alternate.
	 * @param valueString comma-separated values
	 * @return four values, or {@code null} for empty input or another count
	 */
	public static String[] expandToQuad(String valueString) {
		if (!isNotEmpty(valueString)) {
			return null;
		}

		// split drops trailing empty entries, so "1,2," counts as two values.
		String[] v = valueString.trim().split(",");
		if (v.length == 1) {
			return new String[] { v[0], v[0], v[0], v[0] };
		}
		if (v.length == 2) {
			return new String[] { v[0], v[1], v[0], v[1] };
		}
		if (v.length == 4) {
			// The four-value case returns the split array itself, with no copy.
			return v;
		}
		
		return null;
	}
	
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
	
	public static String[] splitTrimmed(String s) {
		// A '|' anywhere chooses '|' as the separator, so commas then stay inside the items.
		String sep = (s.indexOf('|') >= 0) ? "\\|" : ",";
		String ary[] = s.split(sep);
		for( int i = 0; i < ary.length; i++) {
			ary[i] = ary[i].trim();
		}
		
		return ary;
	}
	
	public static double parseDoubleLenient(String numstr) {
		if( numstr == null) {
			return 0.0D;
		}
		int len = numstr.length();
		int i;
		// Skips leading blanks, then one sign. The longest run of digits, one '.', one 'e' or 'E'
		// and one '-' or '+' right after that exponent marker is then parsed. An exponent marker
		// with no digits after it is left out.
		for( i = 0; i < len; i++) {
			char c = numstr.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				break;
			}
		}
		if( i < numstr.length()) {
			char c = numstr.charAt(i);
			if( (c == '+') || (c == '-')) {
				i++;
			}
		}
		
		boolean decimal = false; 
		boolean exponent = false; 
		boolean minus_for_exponent = false;
		int expPos = -1;
		for(; i < len; i++) {
			char c = numstr.charAt(i);
			if( (c >= '0') && (c <= '9')) {
				continue;
			}
			if (decimal == false && c == '.') {
				decimal = true;
				continue;
			}
			if (exponent == false && (c == 'E' || c == 'e')) {
				exponent = true;
				expPos = i;
				continue;
			}
			if (minus_for_exponent == false && exponent == true && i == expPos + 1 && (c == '-' || c == '+')) {
				// 1.0E-1
				minus_for_exponent = true;
				continue;
			}
			break;
		}
		if (exponent && (numstr.charAt(i - 1) < '0' || numstr.charAt(i - 1) > '9')) {
			i = expPos;
		}
		String numberPart;
		// Trailing text is cut off, so "12px" gives 12.0. Input with no leading number, such as
		// "px", fails to parse and gives 0.0.
		if( i < len) {
			numberPart = numstr.substring(0, i);
		} else {
			numberPart = numstr;
		}
		
		double d;
		try {
			d = Double.parseDouble(numberPart);
		} catch( NumberFormatException e) {
			d = 0.0D;
		}
		
		return d;
	}
	
	public static int parseIntLenient(String numstr) {
		// The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
		return (int) parseDoubleLenient(numstr);
	}
	
	public static float parseFloatLenient(String numstr) {
		return (float) parseDoubleLenient(numstr);
	}
	
	public static boolean isTrue(String v) {
		return parseBoolean(v, false);
	}

	/**
	 * @param v String represents a result of boolean expression. 
	 * @return "false", "true", "auto"  
	 */
	public static String normalizeBoolean(String v) {
		if (v != null) {
			if (v.equalsIgnoreCase("true")) {
				return "true";
			} else if (v.equalsIgnoreCase("false")) {
				return "false";
			} else if (v.equalsIgnoreCase("1")) {
				return "true";
			} else if (v.equalsIgnoreCase("0")) {
				return "false";
			}
		} 
		
		// Null and any unrecognized text give "auto", not a default boolean.
		return "auto";
	}


	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	public static String escapeString(String s) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again.
		String es = s.replace("\\", "\\\\");
		es = es.replace("\r", "\\r");
		es = es.replace("\t", "\\t");
		es = es.replace("\n", "\\n");
		es = es.replace("'", "\\'");
		return es;
	}


	public static String unescapeString(String s) {
		int bspos = s.indexOf('\\');
		if( bspos < 0) {
			return s;
		}
		// Strings with a backslash but no known escape pair are returned untouched.
		if (!s.contains("\\\\") && !s.contains("\\'") && !s.contains("\\r") && !s.contains("\\n")&& !s.contains("\\t")) {
			return s;
		}
		
		// escaped backslashes are parked on \001 so the other replacements cannot see them
		String us = s.replace("\\\\", "\001");
		us = us.replace("\\'", "'");
		us = us.replace("\\r", "\r");
		us = us.replace("\\n", "\n");
		us = us.replace("\\t", "\t");
		us = us.replace("\001", "\\");
	
		return us;
	}

    private static boolean hasAnySchemePrefix(String url) {
		boolean result = false;
		// Tries every scheme strictly between NONE and END in declaration order.
		int i = PathScheme.NONE.ordinal() + 1;
		while( i != PathScheme.END.ordinal()) {
			if( MOMLMisc.matchesScheme(PathScheme.values()[i], url)) {
				result = true;
				break;
			}
			i++;
		}
		return result;
	}

	private static boolean isAngleBracketed(String url) {
		return url.startsWith("<");
	}

	private static boolean hasUrlScheme(String url) {
		if( (url == null) || (url.length() == 0)) {
			return false;
		}
		
		// A colon before the first slash, or anywhere when there is no slash, is taken as a
		// scheme. So "a:b" and "x:/y" match, and "a/b:c" does not.
		int c = url.indexOf(':');
		if( c < 0) {
			return false;
		}
		int slp = url.indexOf('/');
		if( slp < 0) {
			// A leading colon with no slash, as in ":x", is not a scheme.
			return (c > 0) ? true : false;
		}
		return (c < slp) ? true : false;
	}
	
	public static boolean matchesScheme(PathScheme ps, String url) {
		if( url == null) {
			return false;
		}
		if( ps == PathScheme.NONE) {
			// NONE means that none of the listed schemes match, so a relative path.
			return !(matchesScheme(PathScheme.BASEURL, url) || 
					matchesScheme(PathScheme.HTTP, url) || 
					matchesScheme(PathScheme.HTTPS, url) || 
					matchesScheme(PathScheme.STORAGE, url) || 
					matchesScheme(PathScheme.EMBED, url));
		} 
		if( ps == PathScheme.BASEURL) {
			return url.startsWith("/");
		}
		int schLastColonPos = url.indexOf(':');
		if( schLastColonPos != -1) {
			// The compared name includes the colon, so "httpx:" does not count as "http:".
			String schName = url.substring(0, schLastColonPos + 1);
			if( (ps == PathScheme.HTTP && schName.equals("http:")) ||
					(ps == PathScheme.EMBED && schName.equals("embed:")) ||
					(ps == PathScheme.STORAGE && schName.equals("storage:")) ||
					(ps == PathScheme.HTTPS && schName.equals("https:"))) {
				return true;
			}
		}
		return false;
	}
}
