/*
 * A WebView that remembers the last WebViewClient and WebChromeClient set on it so other code can
 * read them back; each setter records the client before passing it to WebView.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgateWebView extends WebView {

	public AgateWebView(Context context) {
		super(context);
	}

	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;

	public WebViewClient getWebViewClient() {
		return webViewClient;
	}

	public WebChromeClient getWeChromeClient() {
		return webChromeClient;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		webChromeClient = client;

		super.setWebChromeClient(client);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		webViewClient = client;

		super.setWebViewClient(client);
	}
}
