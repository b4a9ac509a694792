package org.fenmevex.moml.core.framework;

/**
 * Starts the shutter animation thread.
 */
final class ShutterOpenRunnable implements Runnable {
	private ShutterView shutterView;

	ShutterOpenRunnable(ShutterView _shutterView) {
		this.shutterView = _shutterView;
	}

	public final void run() {
		shutterView.startAnimationThread();
	}
}
