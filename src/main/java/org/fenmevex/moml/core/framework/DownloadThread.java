/*
 * Worker thread that calls downloadFile for the url and destination off the UI thread.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

final class DownloadThread extends Thread {
	WebViewDownloadListener listener;

	private final String url;
	private final String destination;
	private final String mimetype;

	DownloadThread(WebViewDownloadListener listener, String url,
			String destination, String mimetype) {
		this.listener = listener;
		this.url = url;
		this.destination = destination;
		this.mimetype = mimetype;
	}

	public void run() {
		MOMLUIWebView.downloadFile(listener.webView, url, destination);
		// Posted only after downloadFile returns, so completion is reported on the main UI handler
		// once the download call ends.
		listener.webView.getMomlContext().mainUIHandler.post(new DownloadCompleteRunnable(this, url,
				destination, mimetype));
	}
}
