/*
 * Forwards every touch on the attached view to the seek bar's target view and reports it consumed,
 * so the attached view never handles the touch itself.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;

public final class SeekBarTouchListener implements View.OnTouchListener {
	private MOMLUIBaseSeekBar seekBar;

	public SeekBarTouchListener(MOMLUIBaseSeekBar _seekbar) {
		this.seekBar = _seekbar;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		seekBar.targetView.onTouchEvent(event);
		return true;
	}
}
