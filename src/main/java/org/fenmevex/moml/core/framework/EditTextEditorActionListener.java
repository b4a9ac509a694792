/*
 * Turns the soft keyboard's action key into an "onReturnKey" event on the bound MOMLUIEditText.
 */
package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * This class listens the return action on soft keyboard.
 */
public final class EditTextEditorActionListener implements TextView.OnEditorActionListener {
	private MOMLUIEditText editText = null;

	/**
	 * Constructor.
	 */
	public EditTextEditorActionListener(MOMLUIEditText editText) {
		super();
		this.editText = editText;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// A key press can arrive as separate down and up events; only the down event, or a null
		// event from an editor action, gets through, so one press fires the event once.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		editText.fireEvent("onReturnKey");
		// Returning false leaves the action unconsumed, so TextView's own handling of it still
		// runs.
		return false;
	}

}
