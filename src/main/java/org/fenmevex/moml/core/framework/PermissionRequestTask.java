/*
 * Handles a web page's media permission request, passed as an untyped object and driven by
 * reflection. On the web view's handler, it maps each requested video or audio capture resource to
 * the matching runtime permission. It then grants all requested resources or denies the request as
 * a whole.
 */
package org.fenmevex.moml.core.framework;

import android.Manifest;

final class PermissionRequestTask implements Runnable {

	private WebViewChromeClient outer;
	private final Object request;

	PermissionRequestTask(WebViewChromeClient outer, Object request) {
		super();
		this.outer = outer;
		this.request = request;
	}
	
	@Override
	public void run() {
		Object target = this.request;
		// The request's resources come from a reflective getResources call.
		final String[] methodResources = (String[])MethodInvoker.invoke(target, "getResources");
		boolean granted = true;

		// Resources other than the two capture types leave granted unchanged, so a request with
		// none of them is granted.
		for (int i = 0; i < methodResources.length; i++) {
			if (methodResources[i].equals("android.webkit.resource.VIDEO_CAPTURE")) {
				granted = this.outer.webView.getMomlContext().requestPermission(Manifest.permission.CAMERA, "webview.camera.permission");
			} else if (methodResources[i].equals("android.webkit.resource.AUDIO_CAPTURE")) {
				granted = this.outer.webView.getMomlContext().requestPermission(Manifest.permission.RECORD_AUDIO, "webview.audio.permission");
			}
			// The first denial stops the loop, and the request is denied without asking for the
			// rest.
			if (!granted) {
				break;
			}
		}
		if (granted) {
			// The whole original resource array is granted, including entries that were not
			// checked.
			MethodInvoker.invoke(target, "grant", String[].class, methodResources);
		} else {
			MethodInvoker.invoke(target, "deny");
		}
	}
}
