/*
 * Confirms the JsPromptResult with the dialog's EditText content, so the page's prompt() yields
 * what the user typed.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptOkListener implements DialogInterface.OnClickListener {
	private final JsPromptResult result;
	private final EditText input;

	JsPromptOkListener(JsPromptResult result, EditText input) {
		super();
		this.result = result;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so edits made after the dialog opened are included.
		this.result.confirm(this.input.getText().toString());
	}

}
