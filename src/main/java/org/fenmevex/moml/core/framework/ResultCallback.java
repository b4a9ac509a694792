/*
 * Receives whether a UI loaded from a URL was drawn (true) or not (false).
 */
package org.fenmevex.moml.core.framework;

public interface ResultCallback {
	void onResult(final boolean resource);
}
