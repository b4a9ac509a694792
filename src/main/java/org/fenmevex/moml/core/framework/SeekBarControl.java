/*
 * Holds a MOMLUIBaseSeekBar that is created the first time it is needed. Every public accessor
 * goes through ensureView, so the first call to any of them builds the seek bar, registers this
 * control as its progress listener, adds it to the parent and makes it focusable. fireChange
 * raises "onChange" on the parent layout.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;

/**
 * This is a class which hold MOMLUIBaseSeekBar.
 */
public final class SeekBarControl {
	
	private AttributedFrameLayout parent = null;
	
	private String name = "";
			
	private MOMLUIBaseSeekBar seekBar = null;
	
	private void bindListener(SeekBarControl listener) {
		MOMLUIBaseSeekBar sb = ensureView();
		sb.setProgressChangeListener(listener);
	}

	private MOMLUIBaseSeekBar ensureView() {
		if(seekBar == null) {
			intializeSeekBarControl();
		}
		return seekBar;
	}
	
	private void intializeSeekBarControl() {
		// seekBar is assigned before bindListener runs. bindListener calls ensureView, which would
		// otherwise find null and start initialization again.
		MOMLUIBaseSeekBar sb = this.seekBar = new MOMLUIBaseSeekBar(parent, this.name);
		bindListener(this);
		parent.addView(sb);
		sb.setFocusable(true);
	}
	
	public SeekBarControl(AttributedFrameLayout parent, String name) {
		super();
		this.parent = parent;
		this.name = name;
	}
	
	public final void fireChange() {
		parent.fireEvent("onChange");
	}
	
	public final boolean setMax3(int max) {
		return ensureView().setMax(max);
	}

	public final int getProgress3() {
		return ensureView().getProgress();
	}

	public final boolean setProgress3(int position) {
		return ensureView().setProgress(position);
	}
	
	public final void setProgressColor(int color) {
		ensureView().setProgressColorFilter(color);
	}
}
