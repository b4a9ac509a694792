/*
 * Runnable that shows the application's lock screen with the flag true, the counterpart of
 * AppDisableTask's false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppEnableTask implements Runnable {
	private final String action;
	private MOMLApplication application;

	public AppEnableTask(MOMLApplication application, String action) {
		this.application = application;
		this.action = action;
	}

	@Override
	public final void run() {
		MOMLApplication.showLockScreen(application, true);
	}
}
