/*
 * Holds a bar's progress and maximum, rejects out-of-range values, and on each accepted change
 * invalidates targetView rather than this view, so the view set there is the one redrawn.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;

public class MOMLUIBaseBar extends View {
	protected AttributedFrameLayout parent;
	protected String label;
	protected int progress = 0;
	protected int max;
	public View targetView;

	public MOMLUIBaseBar(AttributedFrameLayout parentFrame, String label) {
		super(parentFrame.getContext());
		parent = parentFrame;
		this.label = label;
	}
	
	/**
	 * The range is inclusive: with max 100, 0 and 100 pass while -1 and 101 fail.
	 */
	private boolean isInRange(int progress) {
		if(progress<0 || progress>max) {
			return false;
		} else {
			return true;
		}
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public boolean setMax(int max) {
		// The maximum cannot fall below the current progress: with progress 50, setMax(40) returns
		// false. It returns true only when the value really changes.
		if(progress>max) {
			return false;
		}

		if(this.max != max) {
			this.max = max;

			if(targetView != null) {
				targetView.invalidate();
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean setProgress(int progress) {
		// A rejected value leaves progress unchanged; an accepted one redraws the target even if
		// it equals the old value.
		if(isInRange(progress)==false) {
			return false;
		}

		this.progress = progress;

		if(targetView != null) {
			targetView.invalidate();
		}
		return true;
	}
}
