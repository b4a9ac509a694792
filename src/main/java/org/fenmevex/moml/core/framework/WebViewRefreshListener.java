/*
 * Swipe-to-refresh listener that, only when the web view's onRefresh attribute is non-empty, posts
 * a RefreshRunnable to the web view's handler with a 10 ms delay.
 */
package org.fenmevex.moml.core.framework;

import android.support.v4.widget.SwipeRefreshLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	
	MOMLUIWebView webView;

	public WebViewRefreshListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onRefresh() {
		if (MOMLMisc.isNotEmpty(webView.getAttrValue("onRefresh"))) {
			webView.getHandler().postDelayed(new RefreshRunnable(this), 10);
		}
	}

}
