/*
 * Called when resource updates finish, and starts loading the controller's view.
 */
package org.fenmevex.moml.core.framework;

public final class ViewRefreshListener {
	
	private MOMLViewController controller;

	public ViewRefreshListener(MOMLViewController controller) {
		this.controller = controller;
	}

	public final void onUpdateFinished() {
		MOMLViewController.startView(this.controller);
	}
}
