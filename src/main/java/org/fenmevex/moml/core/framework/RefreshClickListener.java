/*
 * Click handler that calls refresh on the wrapped web view each time the view is clicked.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class RefreshClickListener implements View.OnClickListener {

	private MOMLUIWebView webView;

	public RefreshClickListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onClick(View v) {
		this.webView.refresh();
	}

}
