package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;

/**
 * Handles a click on a radio button: its "onClick" event fires, then the button is marked
 * selected.
 */
public final class RadioButtonClickListener implements View.OnClickListener {

	private MOMLUIRadioButton button;

	public RadioButtonClickListener(MOMLUIRadioButton button) {
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		button.fireEvent("onClick");
		button.setSelected(true);
	}
}
