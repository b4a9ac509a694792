/*
 * Opens the system app-details settings screen for the app that owns the web view. It serves as
 * the Settings button of the permission-denied dialog in FileChooserTask.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

final class AppSettingsClickListener implements DialogInterface.OnClickListener {
	private final WebView webView;

	AppSettingsClickListener(WebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The "package:" URI selects this app's own details page.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.webView.getContext().getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		this.webView.getContext().startActivity(intent);
	}
	
}
