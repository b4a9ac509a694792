/*
 * Deferred step posted by updateSoftKeyboard: it sets up containers of an already loaded page and
 * starts a load that was waiting for layout.
 */
package org.fenmevex.moml.core.framework;

final class PendingUpdateRunnable implements Runnable {
	private MOMLViewController controller;
	
	PendingUpdateRunnable(MOMLViewController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (this.controller.loaded)
			this.controller.initializeContainers();
		
		if (this.controller.pendingLayout) {
			// Cleared before startView, because loadUrl returns early while the flag is set.
			this.controller.pendingLayout = false;
			
			MOMLViewController.startView(this.controller);
		}
	}
}
