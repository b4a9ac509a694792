/*
 * Receives the reply to requestFocusNodeHref for image links and fires the web view's
 * onCreateWindow event with the link URL.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

final class CreateWindowHandler extends Handler {
	
	private WebViewChromeClient outer;

	CreateWindowHandler(WebViewChromeClient outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The bundle's "url" entry holds the anchor's target rather than the image source.
		String url = (String) msg.getData().get("url");
		this.outer.webView.fireEvent("onCreateWindow", "" + WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url);
	}

}
