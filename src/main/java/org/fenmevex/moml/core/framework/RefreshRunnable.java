/*
 * Fires the web view's onRefresh event with the script from its onRefresh attribute and an empty
 * argument.
 */
package org.fenmevex.moml.core.framework;

final class RefreshRunnable implements Runnable {

	private WebViewRefreshListener listener;

	RefreshRunnable(WebViewRefreshListener listener) {
		this.listener = listener;
	}

	public void run() {
		String script = this.listener.webView.getAttrValue("onRefresh");
		this.listener.webView.fireEventWithScript("onRefresh", script, "");
	}
}
