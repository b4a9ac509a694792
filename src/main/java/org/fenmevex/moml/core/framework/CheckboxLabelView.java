/*
 * Applies TextStyler styling to a checkbox label, fetching the text view from the checkbox toggle
 * on every call instead of storing it.
 */
package org.fenmevex.moml.core.framework;

import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.MOMLUICheckbox;

public class CheckboxLabelView extends TextStyler {

	private MOMLUICheckbox checkbox;

	public CheckboxLabelView(final MOMLUICheckbox chk,
                             AttributedFrameLayout v) {
		super(v);
		this.checkbox = chk;
	}

	@Override
	public TextView getTextView() {
		return checkbox.getToogle().getTextView();
	}
}
