/*
 * Produces a result on demand; CallbackRunnable stores it for a waiting thread.
 */
package org.fenmevex.moml.core.framework;

public interface ResultSupplier {
	public Object compute();
}
