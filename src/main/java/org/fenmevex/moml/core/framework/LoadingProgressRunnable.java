/*
 * Runnable that pushes one progress value onto the web view's loading progress bar, and does
 * nothing when there is no progress bar.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.MOMLWebViewLoadingProgress;

public final class LoadingProgressRunnable implements Runnable {

	private MOMLUIWebView webView;

	private final int progress;

	public LoadingProgressRunnable(MOMLUIWebView webView, int progress) {
		this.webView = webView;
		this.progress = progress;
	}

	public void run() {
		MOMLWebViewLoadingProgress progressBar = webView.getLoadingProgress();
		if (progressBar != null) {
			progressBar.setProgress(this.progress);
		}
	}
}
