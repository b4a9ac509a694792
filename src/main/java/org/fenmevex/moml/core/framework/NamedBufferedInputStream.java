/*
 * Buffers a wrapped stream and reports the name passed to the constructor as its source name.
 */
package org.fenmevex.moml.core.framework;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class NamedBufferedInputStream extends BufferedInputStream implements NamedStream {
	private String fname;
	
	public NamedBufferedInputStream(String filename, InputStream stream) {
		super(stream);
		fname = filename;
	}
	
	public final String getSourceName() {
		return fname;
	}
}
