/*
 * Click handler that moves the wrapped web view forward one page, then calls backForward on it.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class ForwardClickListener implements View.OnClickListener {

	private MOMLUIWebView webView;

	public ForwardClickListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onClick(View v) {
		this.webView.forward();
		this.webView.backForward();
	}

}
