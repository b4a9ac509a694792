/*
 * Unchecked signal thrown to unwind a nested Looper.loop call.
 */
package org.fenmevex.moml.core.framework;

final class LoopQuitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
