package org.fenmevex.moml.core.framework;

/**
 * Lets the owner take the next sensor event, as the runnable the listener posts itself does.
 */
final class MainLoopTask implements Runnable {
	private AccelerometerListener owner;

	MainLoopTask(AccelerometerListener owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.busy = false;
	}
}
