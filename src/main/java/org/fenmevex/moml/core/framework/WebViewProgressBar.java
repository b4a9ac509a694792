/*
 * Shows page-load progress as a thin bar across the top of a MOMLUIWebView: setProgress creates
 * the bar lazily when the loadingIndicator attribute selects progressBar, updates it, and removes
 * it at 100, while the stored progress also drives the fill drawable's alpha.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.MOMLWebViewLoadingProgress;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class WebViewProgressBar implements MOMLWebViewLoadingProgress {
	
	private MOMLUIWebView webView;
	private ProgressBar progressBar;
	/**
	 * Package-visible so ProgressFillDrawable can read it on each draw; it is updated even when no
	 * bar is shown.
	 */
	int progress;
	
	public WebViewProgressBar(MOMLUIWebView webView){
		this.webView = webView;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
		// Removal happens whatever the loadingIndicator option says; clearing the field lets a
		// later load build a fresh bar.
		if(progress == 100){
			if(progressBar != null){
				webView.removeView(progressBar);
				progressBar = null;
			}
		}else if(MOMLMisc.isOptionTrue(webView.getAttrValue("loadingIndicator"), "progressBar")){
			if(progressBar == null){
				progressBar = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
																		FrameLayout.LayoutParams.FILL_PARENT, 10, Gravity.TOP | Gravity.LEFT);
				webView.addView(progressBar, params);
				// Layer order matters: the grey track goes first, with the blue fill clipped
				// horizontally from the left on top of it.
				ClipDrawable progressdrawable = new ClipDrawable(
					new ProgressFillDrawable(this, Color.argb(255, 100, 200, 255)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
				ColorDrawable backdrawable = new ColorDrawable(Color.argb(255, 110, 110, 110));
				Drawable[] drawables = {backdrawable, progressdrawable};
				LayerDrawable drawable = new LayerDrawable(drawables);
				progressBar.setProgressDrawable(drawable);
				progressBar.setMax(100);
			}
			progressBar.setProgress(progress);
		}
	}
}
