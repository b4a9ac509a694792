/*
 * Runs nested message loops on its thread; quitLoop posts a runnable whose LoopQuitException
 * escapes Looper.loop and is caught in runLoop, which ends the innermost loop.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;

final public class NestedLooper {

	private Handler handler;
	private int nestingDepth;

	public NestedLooper() {
		handler = new Handler();
	}

	public final void runLoop() {
		++nestingDepth;

		try {
			Looper.loop();
		} catch (LoopQuitException e) {
		}

		--nestingDepth;
	}

	public final void quitLoop() {
		if (nestingDepth > 0) {
			handler.post(new QuitLoopRunnable(this));
		}
	}

}
