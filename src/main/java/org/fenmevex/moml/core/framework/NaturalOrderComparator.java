/*
 * Orders strings so that digit runs compare by numeric value and other runs compare as text, which
 * puts "file9" before "file10". Both strings are cut into alternating runs of digits and
 * non-digits and compared run by run.
 */
package org.fenmevex.moml.core.framework;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator<Object> {
	private NaturalOrderComparator() {
	}

	public NaturalOrderComparator(byte defaultValue) {
		this();
	}

	private static int naturalCompare(String left, String right) {
		int leftLength = left.length();
		int rightLength = right.length();
		int leftIndex = 0;
		int rightIndex = 0;

		while (leftIndex < leftLength && rightIndex < rightLength) {
			String leftChunk = extractChunk(left, leftLength, leftIndex);
			leftIndex += leftChunk.length();
			String rightChunk = extractChunk(right, rightLength, rightIndex);
			rightIndex += rightChunk.length();

			int result;
			// For two digit runs, the shorter run is smaller, and runs of equal length compare
			// digit by digit. "10" against "9" gives 2 - 1 = 1, and "007" also ranks above "7".
			if (isDigit(leftChunk.charAt(0)) && isDigit(rightChunk.charAt(0))) {
				int chunkLength = leftChunk.length();
				result = chunkLength - rightChunk.length();
				if (result == 0) {
					for (int i = 0; i < chunkLength; i++) {
						result = leftChunk.charAt(i) - rightChunk.charAt(i);
						if (result != 0) {
							break;
						}
					}
				}
			} else {
				// A digit run against a text run, or two text runs, are compared with
				// String.compareTo.
				result = leftChunk.compareTo(rightChunk);
			}

			if (result != 0) {
				return result;
			}
		}

		// Every compared run matched, so the longer string sorts later, as "a1" before "a1b"; two
		// empty strings compare equal.
		return leftLength - rightLength;
	}

	/**
	 * Returns the run that starts at index: that character plus every following character of the
	 * same kind, digit or non-digit.
	 */
	private static String extractChunk(String text, int length, int index) {
		StringBuilder builder = new StringBuilder();
		char current = text.charAt(index);
		builder.append(current);
		int next = index + 1;

		if (isDigit(current)) {
			while (next < length && isDigit(current = text.charAt(next))) {
				builder.append(current);
				next++;
			}
		} else {
			while (next < length && !isDigit(current = text.charAt(next))) {
				builder.append(current);
				next++;
			}
		}

		return builder.toString();
	}

	/**
	 * Only ASCII 0 to 9 count as digits; other Unicode digits are treated as text.
	 */
	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	@Override
	public final int compare(Object left, Object right) {
		// Arguments that are not Strings throw ClassCastException.
		return naturalCompare((String) left, (String) right);
	}
}
