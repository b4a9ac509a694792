package org.fenmevex.moml.core.framework;

/**
 * A no-op Runnable
 */
final class NoOpRunnable implements Runnable {
	/**
	 * Empty body: running it has no effect.
	 */
	@Override
	public final void run() {
	}
}
