/*
 * Shows a control whose element type is not recognised as a red label "Unknown: <name> id" on a
 * translucent black background. The label is created once, from the constructor.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIUnknown extends AttributedFrameLayout {
	private TextView unknownView;

	public MOMLUIUnknown(MOMLContext context, MOMLUIFrameLayout owner, ComponentElement uiElement) {
		super(context, owner, uiElement);
		// The placeholder is built here, whatever the size and padding.
		getCtrlView();
	}

	@Override
	public View getCtrlView() {
		// Created lazily, so repeat calls return the same TextView and add it to the frame only
		// once.
		if (unknownView == null) {
			unknownView = new TextView(getWindowContext());
			unknownView.setText("Unknown: <" + uiElement.getName() + "> " + id);
			// Alpha 0x50 is 80 of 255, about 31 percent opacity.
			unknownView.setBackgroundColor(Color.argb(0x50, 0, 0, 0));
			unknownView.setTextColor(Color.RED);
			addView(unknownView);
		}
		return unknownView;
	}
}
