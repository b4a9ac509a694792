/*
 * Confirms the JsResult when OK is pressed in the alert dialog built by
 * WebViewChromeClient.onJsAlert.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {

	private final JsResult result;

	JsAlertOkListener(JsResult result) {
		super();
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.result.confirm();
	}

}
