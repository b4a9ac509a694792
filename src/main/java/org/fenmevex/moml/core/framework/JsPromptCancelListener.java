/*
 * Cancels the JsPromptResult from the prompt dialog's cancel button, so the page's prompt() yields
 * null.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
	private final JsPromptResult result;

	JsPromptCancelListener(JsPromptResult result) {
		super();
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

}
