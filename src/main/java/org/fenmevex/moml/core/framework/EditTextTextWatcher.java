package org.fenmevex.moml.core.framework;

import android.text.Editable;
import android.text.TextWatcher;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * Processes text changed event for MOMLUIEditText.
 * Stores the changed text in the "text" attribute and fires onChange;
 * the character "\ufeff" is stripped when the edit text asks for it.
 */
public final class EditTextTextWatcher implements TextWatcher {

	private MOMLUIEditText editText = null;

	private String lastText = "";

	/**
	 * Constructor.
	 * @param editText 
	 */
	public EditTextTextWatcher(MOMLUIEditText editText) {
		super();
		this.editText = editText;
		this.lastText = "";
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		// Strip the marker character before storing the text if the edit text asks for it
		String text = s.toString();
		// lastText is taken in beforeTextChanged, so an edit that leaves the text equal stores
		// nothing and fires no onChange.
		if (!lastText.equals(text)) {
			String saveText = text;
			// Only the stored attribute loses the marker; the text shown in the widget keeps it.
			if(editText.exportDrawingToFile())
				saveText = text.replace("\ufeff", ""); 
			editText.setAttrValue("text", saveText);
			// onChange fires after the attribute is set, so handlers read the new text.
			editText.fireEvent("onChange");
		}
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		lastText = s.toString();
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
