/*
 * Runnable that dismisses the application's lock screen with the flag true; AppDeactivateTask does
 * the same with false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppActivateTask implements Runnable {
	private final String action;
	private MOMLApplication application;

	public AppActivateTask(MOMLApplication application, String action) {
		this.application = application;
		this.action = action;
	}

	@Override
	public final void run() {
		MOMLApplication.dismissLockScreen(application, true);
	}
}
