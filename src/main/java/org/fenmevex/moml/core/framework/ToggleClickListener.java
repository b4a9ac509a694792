/*
 * Click handler that flips the web view's toggled flag and sets the toggle button background to
 * the checked or unchecked icon bitmap for the new state. It then reports that state through
 * updateToggleState.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class ToggleClickListener implements View.OnClickListener {

	private MOMLUIWebView webView;

	public ToggleClickListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onClick(View v) {
		Button button;
		BitmapDrawable drawable;
		if (!MOMLUIWebView.isToggled(this.webView)) {
			MOMLUIWebView.setToggled(webView, true);
			button = MOMLUIWebView.getToggleButton(webView);
			drawable = new BitmapDrawable(MOMLUIWebView.getCheckedIcon(webView));
		} else {
			MOMLUIWebView.setToggled(webView, false);
			button = MOMLUIWebView.getToggleButton(webView);
			drawable = new BitmapDrawable(MOMLUIWebView.getUncheckedIcon(webView));
		}
		button.setBackgroundDrawable(drawable);
		// isToggled is read again after setToggled, so the value passed is the state just set.
		MOMLUIWebView.updateToggleState(this.webView, MOMLUIWebView.isToggled(webView));
	}

}
