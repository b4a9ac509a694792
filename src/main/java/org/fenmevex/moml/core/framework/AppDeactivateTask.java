/*
 * Runnable that dismisses the application's lock screen with the flag false, the counterpart of
 * AppActivateTask's true.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppDeactivateTask implements Runnable {
	private final String action;
	private MOMLApplication application;

	public AppDeactivateTask(MOMLApplication application, String action) {
		this.application = application;
		this.action = action;
	}

	@Override
	public final void run() {
		MOMLApplication.dismissLockScreen(application, false);
	}
}
