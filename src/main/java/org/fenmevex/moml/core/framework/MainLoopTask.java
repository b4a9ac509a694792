package org.fenmevex.moml.core.framework;

/**
 * Runs the owner's main loop when this task is executed, for example by a handler or a thread.
 */
final class MainLoopTask implements Runnable {
	private AccelerometerListener owner;

	MainLoopTask(AccelerometerListener owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.mainLoop();
	}
}
