package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * This class is a touch listener for MOMLUIEditText.
 * It shows the keyboard for the edit text and does not consume the touch.
 */
public final class EditTextTouchListener implements View.OnTouchListener {

	private MOMLUIEditText editText = null;

	/**
	 * Constructor.
	 * 
	 * @param editText MOMLUIEditText this listener belongs to.
	 * 
	 */
	public EditTextTouchListener(MOMLUIEditText editText) {
		super();
		this.editText = editText;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the EditText still moves the cursor and
		// takes focus as usual.
		MOMLUIEditText.showKeyboardFor(editText);
		return false;
	}

}
