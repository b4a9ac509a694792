/*
 * Handles downloads started in a web view. Unless the web view reports the url as already handled,
 * it shows a toast with the guessed file name and builds a path in the public Downloads folder. It
 * passes that path through uniqueFileName and starts a DownloadThread to fetch the file.
 */
package org.fenmevex.moml.core.framework;

import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class WebViewDownloadListener implements DownloadListener {
	
	MOMLUIWebView webView;

	public WebViewDownloadListener(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		// Returning here skips both the toast and the download whenever isDownloadHandled reports
		// true.
		if (MOMLUIWebView.isDownloadHandled(webView, url, mimetype))
			return;

		// Guess the file name from the URL, the Content-Disposition header
		// and the mime type.
		String filename = URLUtil.guessFileName(url, contentDisposition,
				mimetype);

		Toast.makeText(webView.getWindowContext(),
				"Starting download: \"" + MOMLMisc.toDisplayText(filename) + "\"",
				Toast.LENGTH_SHORT).show();

		String destination = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + filename;
		destination = MOMLUIWebView.uniqueFileName(destination);

		DownloadThread downloadThread = new DownloadThread(this, url,
				destination, mimetype);
		downloadThread.start();
	}

}
