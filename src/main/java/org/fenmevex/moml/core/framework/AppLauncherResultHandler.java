/*
 * Routes an activity result back to its Exec, passing along the launcher, the launcher's MOML
 * context, the request code, the result code and the returned intent.
 */
package org.fenmevex.moml.core.framework;

import android.content.Intent;

import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;
import org.fenmevex.moml.framework.pub.object.appLauncher.Exec;

public final class AppLauncherResultHandler extends MOMLActivityResultHandler {
	private AppLauncher launcher;
	private final Exec exec;

	public AppLauncherResultHandler(AppLauncher launcher, Exec exec) {
		super();
		this.launcher = launcher;
		this.exec = exec;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// With no Exec, the result is dropped without any further action.
		if (exec != null) {
			exec.onActivityResult(launcher.getMomlContext(), launcher, requestCode, resultCode, intent);
		}
	}
}
