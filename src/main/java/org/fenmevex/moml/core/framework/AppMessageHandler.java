/*
 * Handler that turns message code 0 into showing the application's progress bar.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppMessageHandler extends Handler {
	private MOMLApplication application;

	public AppMessageHandler(MOMLApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void handleMessage(Message message) {
		// Only what == 0 is handled. Any other code throws NullPointerException, so
		// super.handleMessage is reached only for 0.
		switch (message.what) {
		case 0:
			MOMLApplication.showProgressBar(application);
			break;
		default:
			throw new NullPointerException();
		}
		super.handleMessage(message);
	}
}
