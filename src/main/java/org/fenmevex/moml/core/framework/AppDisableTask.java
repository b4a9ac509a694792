/*
 * Runnable that shows the application's lock screen with the flag false; AppEnableTask passes true
 * instead.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppDisableTask implements Runnable {
	private final String action;
	private MOMLApplication application;

	public AppDisableTask(MOMLApplication application, String action) {
		this.application = application;
		this.action = action;
	}

	@Override
	public final void run() {
		MOMLApplication.showLockScreen(application, false);
	}
}
