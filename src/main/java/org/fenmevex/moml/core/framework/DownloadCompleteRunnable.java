/*
 * Runs on the UI thread after a DownloadThread finishes, passing the url, destination path and
 * mime type to the listener's web view through onDownloadComplete.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

final class DownloadCompleteRunnable implements Runnable {
	private DownloadThread thread;

	private final String url;
	private final String destination;
	private final String mimetype;

	DownloadCompleteRunnable(DownloadThread thread, String url, String destination, String mimetype) {
		this.thread = thread;
		this.url = url;
		this.destination = destination;
		this.mimetype = mimetype;
	}

	public void run() {
		MOMLUIWebView.onDownloadComplete(this.thread.listener.webView, url, destination, mimetype);
	}
}
