/*
 * Wraps a progress bar that is created lazily. Every getter and setter goes through
 * getProgressBar, which builds the bar with the stored label, adds it to the parent layout and
 * makes it non-focusable, all only once.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseProgressBar;

public final class ProgressBarHolder {

	private String label;
	private AttributedFrameLayout parent;
	private MOMLUIBaseProgressBar progressBar;

	public ProgressBarHolder(AttributedFrameLayout parent, String label) {
		this.parent = parent;
		this.label = label;
	}

	private final MOMLUIBaseProgressBar getProgressBar() {

		// The null check keeps the bar from being added to the parent twice; until some accessor
		// is called, no bar view exists in the layout.
		if (this.progressBar == null) {
			this.progressBar = new MOMLUIBaseProgressBar(this.parent, this.label);
			this.parent.addView(this.progressBar);
			this.progressBar.setFocusable(false);
		}

		return this.progressBar;
	}

	/**
	 *	최대값 얻기 
	 */
	public final int getMax2() {

		return getProgressBar().getMax();
	}

	/**
	 * 최대값 설정 
	 */
	public final boolean setMax2(int value) {

		return getProgressBar().setMax(value);
	}

	/**
	 *  진행값 얻기
	 */
	public final int getProgress2() {

		return getProgressBar().getProgress();
	}

	/**
	 *  진행값 설정 
	 */
	public final boolean setProgress2(int value) {

		return getProgressBar().setProgress(value);
	}
		
	/**
	 *  진행 색상 설정 
	 */
	public final void setProgressColor(int color) {

		getProgressBar().setProgressColorFilter(color);
	}
}
