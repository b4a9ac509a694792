/*
 * Keeps the soft keyboard in step with focus for a MOMLUIEditText. On gaining focus it shows the
 * keyboard and asks the UI manager to adjust the layout. On losing focus it hides the keyboard and
 * clears the UI manager's focused-field record, but only if that record still points at this
 * field's control.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

public final class EditTextFocusListener implements View.OnFocusChangeListener {

	private MOMLUIEditText editText = null;

	public EditTextFocusListener(MOMLUIEditText editText) {
		super();
		this.editText = editText;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			MOMLUIEditText.showKeyboardFor(editText);
			editText.getMomlContext().getUIManager().adjustForKeyboard();
		}
		if (!hasFocus) {
			MOMLUIManager uim = editText.getMomlContext().getUIManager();
			EditText focusedText = uim.getFocusedEditText();
			// If the UI manager records a different EditText, or none, the keyboard is left open
			// and the record is not changed.
			if (focusedText == MOMLUIEditText.getControl(editText)) {
				InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getCtrlView().getWindowToken(), 0);
				// Clearing the record means a later focus loss on this field does not hide the
				// keyboard again.
				uim.setFocusedEditText((EditText)null);
			}
		}
	}

}
