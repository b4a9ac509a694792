/*
 * Background loop that moves the shutter progress by 2 every 20 ms, up to 70 while opening or down
 * to 0 while closing, and requests a redraw on each step.
 */
package org.fenmevex.moml.core.framework;

final class ShutterAnimationRunnable implements Runnable {
	private ShutterView shutterView;

	ShutterAnimationRunnable(ShutterView _shutterView) {
		this.shutterView = _shutterView;
	}

	public final void run() {
		float progressInc = 2;
		while (true) {
			shutterView.postInvalidate();
			if (shutterView.opening) {
				if (!(shutterView.progress < 70)) {
					break;
				}
				shutterView.progress += progressInc;
			} else {
				if (!(shutterView.progress > 0)) {
					break;
				}
				shutterView.progress -= progressInc;
			}

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		
		// Only a fully closed shutter posts its end action to the main UI thread; clearing
		// animThread allows a later animation to start.
		if (shutterView.progress == 0) {
			shutterView.camera.getMomlContext().mainUIHandler.post(shutterView.endAction);
		}
		shutterView.animThread = null;
	}
}
