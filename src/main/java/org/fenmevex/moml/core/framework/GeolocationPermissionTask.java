/*
 * Answers a page's geolocation prompt by requesting fine location permission on the web view's
 * handler and passing the result to the WebView callback.
 */
package org.fenmevex.moml.core.framework;

import android.Manifest;
import android.webkit.GeolocationPermissions;

final class GeolocationPermissionTask implements Runnable {

	private final GeolocationPermissions.Callback callback;
	private final String origin;
	private WebViewChromeClient outer;

	GeolocationPermissionTask(WebViewChromeClient outer, GeolocationPermissions.Callback callback, String origin) {
		super();
		this.outer = outer;
		this.callback = callback;
		this.origin = origin;
	}

	@Override
	public void run() {
		boolean result = this.outer.webView.getMomlContext().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, "webview.geolocation.permission");
		// The third argument, true, asks the WebView to retain this decision for the origin.
		this.callback.invoke(this.origin, result, true);
	}
	
}
