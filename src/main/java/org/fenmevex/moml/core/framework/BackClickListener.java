/*
 * Click handler that steps the wrapped web view back one page, then calls backForward on it after
 * the move.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class BackClickListener implements View.OnClickListener {

	private MOMLUIWebView webView;

	public BackClickListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onClick(View v) {
		this.webView.back();
		this.webView.backForward();
	}

}
