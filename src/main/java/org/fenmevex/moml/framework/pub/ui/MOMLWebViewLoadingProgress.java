package org.fenmevex.moml.framework.pub.ui;

/**
 * Shows a web view's loading progress (0 to 100).
 */
public interface MOMLWebViewLoadingProgress {
	/**
	 * Called as loading advances, with a value from 0 to 100.
	 */
	void setProgress(int progress);
}
