/*
 * Builds a small HTML page around the updater's last caption and loads it into the video's caption
 * web view.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.WebView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

final class CaptionHtmlRunnable implements Runnable {

	private CaptionUpdater updater;

	CaptionHtmlRunnable(CaptionUpdater updater) {
		this.updater = updater;
	}

	public void run() {
		StringBuilder buider = new StringBuilder();
		buider.append("<html>")
				.append("<head><style>body{text-shadow:0px 0px 2px #000000;color:#ffffff;}</style></head>")
				.append("<body><center>").append(updater.lastCaption)
				.append("</center></body>").append("</html>");
		String data = buider.toString();
		// Runs from the main UI handler, where CaptionUpdater posts it, because this touches the
		// web view.
		WebView captionWebView = MOMLUIVideo.getWebView(updater.video);
		captionWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8",
				null);
	}
}
