/*
 * Cancels the JsResult from the negative button of the onJsConfirm dialog, so the page's confirm()
 * yields false.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	private final JsResult result;

	JsConfirmCancelListener(JsResult result) {
		super();
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.result.cancel();
	}

}
