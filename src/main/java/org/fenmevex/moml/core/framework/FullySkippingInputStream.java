/*
 * Skips by calling the wrapped stream's skip repeatedly until n bytes are skipped or a call skips
 * nothing, and returns the total skipped.
 */
package org.fenmevex.moml.core.framework;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullySkippingInputStream extends FilterInputStream {
	public FullySkippingInputStream(InputStream in) {
		super(in);
	}

	public final long skip(final long n) throws IOException {
		long m = 0L;
		while (m < n) {
			long _m = in.skip(n - m);
			if (_m == 0L)
				break;
			m += _m;
		}
		return m;
	}
}
