/*
 * Sends every touch on the attached view to the switch's thumb view and always consumes it, so the
 * attached view never handles the touch itself.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

public final class SwitchTouchListener implements View.OnTouchListener{

	private MOMLBaseSwitch owner;

	/* Forwards touches to the switch's slider view */
	public SwitchTouchListener(MOMLBaseSwitch obj) {
		this.owner = obj;
	}

	@Override
	public final boolean onTouch(View view,  MotionEvent event)
	{
		MOMLBaseSwitch.getThumb(owner).onTouchEvent(event);
		return true;
	}
	
}
