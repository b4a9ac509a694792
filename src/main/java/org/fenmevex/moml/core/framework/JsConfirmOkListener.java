/*
 * Confirms the JsResult from the OK button of the onJsConfirm dialog, so the page's confirm()
 * yields true.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
	private final JsResult result;

	JsConfirmOkListener(JsResult result) {
		super();
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
