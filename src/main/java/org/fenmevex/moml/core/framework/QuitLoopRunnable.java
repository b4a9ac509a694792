/*
 * Posted by NestedLooper.quitLoop; its run throws LoopQuitException out of the current
 * Looper.loop.
 */
package org.fenmevex.moml.core.framework;

final class QuitLoopRunnable implements Runnable {

	private NestedLooper looper;

	QuitLoopRunnable(final NestedLooper looper) {
		this.looper = looper;
	}

	public final void run() {
		throw new LoopQuitException();
	}
}
