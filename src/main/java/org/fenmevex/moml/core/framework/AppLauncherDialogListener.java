/*
 * Dialog button listener that opens a market page through the launcher, using the call context and
 * market string captured when the listener was built.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;

public final class AppLauncherDialogListener implements DialogInterface.OnClickListener {
	private final CallContext context;
	private AppLauncher launcher;
	private final String market;

	public AppLauncherDialogListener(AppLauncher launcher, CallContext context, String market) {
		this.launcher = launcher;
		this.context = context;
		this.market = market;
	}

	/**
	 * The pressed button is ignored, so every click opens the same page.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppLauncher.openMarketPage(launcher, context, market);
	}
}
