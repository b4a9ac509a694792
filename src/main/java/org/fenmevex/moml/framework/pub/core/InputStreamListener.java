package org.fenmevex.moml.framework.pub.core;

import java.io.InputStream;

/** Receives the opened stream of a requested document; the stream is null when it could not be opened. */
public interface InputStreamListener {
	/**
	 * Check is for null before reading from it.
	 */
	void onInputStream(CallContext callContext, String uri, String target, InputStream is);
}
